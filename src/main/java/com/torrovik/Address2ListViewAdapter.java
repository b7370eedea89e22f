/*
 * Same adapter as Address1ListViewAdapter under another name: it passes its arguments straight
 * through and changes nothing.
 */
package com.torrovik;

import android.content.Context;

import java.util.List;

public class Address2ListViewAdapter extends Address1ListViewAdapter {

    public Address2ListViewAdapter(Context context, int resource, List<DataCenter> arrayAddress) {
        super(context, resource, arrayAddress);
    }
}
