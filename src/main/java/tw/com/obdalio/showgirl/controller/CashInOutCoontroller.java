package tw.com.obdalio.showgirl.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelviria.utillibs.logger.Logger;

public class CashInOutCoontroller {
    public static void cashInOut(Context context,String message){
        // The same intent is sent both system-wide, limited to this app, and in-process, so
        // receivers registered either way get the "cash_in_out_msg" extra.
        Intent intent = new Intent("cash_in_out");
        intent.putExtra("cash_in_out_msg", message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.i("Broadcast the cash in or out message " + message);
    }
}
