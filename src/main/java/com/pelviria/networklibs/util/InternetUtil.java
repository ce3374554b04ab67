/*
 * Hands the connectivity check unchanged to the same-named utillibs InternetUtil.
 */
package com.pelviria.networklibs.util;

import android.content.Context;

public class InternetUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.pelviria.utillibs.InternetUtil.isNetworkAvailable(context);
    }
}
