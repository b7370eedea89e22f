/*
 * Turns DataCenter items into list rows that show only the title and sub text of each item, using
 * the row layout id passed in by the caller.
 */
package com.torrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NoticeListViewAdapter extends ArrayAdapter<DataCenter> {

    private int resourceId=0;
    private LayoutInflater inflater = null;

    public NoticeListViewAdapter(Context context, int resourceId, List<DataCenter> arrayMedia) {
        // The base class gets 0 as its resource because getView inflates resourceId itself and
        // never uses the base class's layout.
        super(context, 0, arrayMedia);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
        this.resourceId=resourceId;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and false leaves attaching the row to the ListView.
        final View view = inflater.inflate(resourceId, parent, false);

        TextView textTitle = (TextView) view.findViewById(R.id.notice_title);
        TextView textSub = (TextView) view.findViewById(R.id.notice_sub);

        final DataCenter data=getItem(position);

        textTitle.setText(data.getTitle());
        textSub.setText(data.getSub());

        return view;
    }


}
