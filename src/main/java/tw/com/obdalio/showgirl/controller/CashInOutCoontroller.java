package tw.com.obdalio.showgirl.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelviria.utillibs.logger.Logger;

public class CashInOutCoontroller {
    public static void cashInOut(Context con,String message){
        // The same intent is sent both system-wide, limited to this app, and in-process, so
        // receivers registered either way get the "cash_in_out_msg" extra.
        Intent bReceiver = new Intent("cash_in_out");
        bReceiver.putExtra("cash_in_out_msg", message);
        bReceiver.setPackage(con.getPackageName());
        con.sendBroadcast(bReceiver);
        LocalBroadcastManager.getInstance(con).sendBroadcast(bReceiver);
        Logger.i("Broadcast the cash in or out message " + message);
    }
}
