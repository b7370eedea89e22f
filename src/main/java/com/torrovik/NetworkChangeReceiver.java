/*
 * On a connectivity broadcast, asks NetworkUtil for a status string and ends the whole process
 * when it returns "not".
 */
package com.torrovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String status = NetworkUtil.getConnectivityStatusString(context);
        if(status.equals("not")){
        	System.exit(0);
		}
    }
}
