// Stand-in of the publishing library's encoder handler: the listener that the encoder reports to.
// No encoder is rebuilt here, so nothing reports through it.
package net.ossrs.yasea;

public class SrsEncodeHandler {

    public interface SrsEncodeListener {
        void onNetworkWeak();
        void onNetworkResume();
        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    public SrsEncodeHandler(SrsEncodeListener listener) {
    }
}
