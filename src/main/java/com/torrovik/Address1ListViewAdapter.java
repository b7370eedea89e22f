/*
 * Binds a list of DataCenter rows to a list or spinner and shows only each row's title. getView
 * inflates the caller's layout anew on every call and fills its address_title text.
 * getDropDownView returns that same view, so a spinner's open list matches its closed entry.
 */
package com.torrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class Address1ListViewAdapter extends ArrayAdapter<DataCenter> {

    private LayoutInflater inflater;
    private int resourceId = 0;

    public Address1ListViewAdapter(Context context, int resource, List<DataCenter> arrayAddress) {
        // ArrayAdapter is given 0 as its own layout and never uses it, since both view methods are
        // overridden; the caller's layout is kept in resourceId.
        super(context, 0, arrayAddress);
        resourceId = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(resourceId, parent, false);
        TextView textTitle = (TextView) view.findViewById(R.id.address_title);
        textTitle.setText(getItem(position).getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
