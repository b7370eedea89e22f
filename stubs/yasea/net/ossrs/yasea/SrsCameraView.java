// Stand-in of the publishing library's camera preview: a plain view for the layout. No camera or
// renderer is rebuilt here.
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SrsCameraView extends View {

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
