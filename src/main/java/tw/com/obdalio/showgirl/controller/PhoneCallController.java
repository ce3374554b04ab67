/*
 * Static helpers that hand a phone number to InvokeAppUtil.callCustomerService, either one the
 * caller gives or one of three fixed numbers.
 */
package tw.com.obdalio.showgirl.controller;

import android.content.Context;

import com.pelviria.utillibs.InvokeAppUtil;

public class PhoneCallController {
    private static final String PHONE_CN = "85600000001";
    private static final String PHONE_STAR_VEGAS = "66000000002";
    private static final String PHONE_THAI = "66000000003";

    /**
     * Passes the given number through unchanged, with no checks of its own.
     */
    public static void callOutByPhoneNum(Context c, String phoneNum){
        InvokeAppUtil.callCustomerService(c, phoneNum);
    }

    public static void callOutCn(Context c) {
        InvokeAppUtil.callCustomerService(c, PHONE_CN);
    }

    public static void callOutThai(Context c) {
        InvokeAppUtil.callCustomerService(c, PHONE_THAI);
    }

    public static void callOutStarVegas(Context c) {
        InvokeAppUtil.callCustomerService(c, PHONE_STAR_VEGAS);
    }
}
