package com.gallaren.simojis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//broadcastreceiver che fa la startService
public class StarterReceiver extends BroadcastReceiver {
    
    /**
     * Tag for this receiver's log entries.
     */
    static final String TAG = "SR";
    final int startupID = 1111111;

    /**
     * Starts ServiceStarter2 on every broadcast it receives, whatever the action.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent intent2 = new Intent(context, ServiceStarter2.class);
        context.startService(intent2);
    }
}
