package com.pelviria.utillibs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelviria.utillibs.logger.Logger;

/**
 * Hands a phone number or a link to the apps that handle them.
 */
public class InvokeAppUtil {

    /** Opens the dialer with the number filled in. */
    public static void callCustomerService(Context context, String phoneNumber) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /** Opens the download link in the browser or store. */
    public static void downloadApp(Context context, String url) {
        if (StringUtil.isEmptyString(url)) {
            Logger.e("No download link");
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("No app for " + intent.getData());
        }
    }
}
