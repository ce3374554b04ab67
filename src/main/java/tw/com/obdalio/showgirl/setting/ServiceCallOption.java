/*
 * A settings-menu entry that opens the phone dialer with the customer-service number filled in.
 * The number and the activity are captured when the converter builds the entry.
 */
package tw.com.obdalio.showgirl.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;

/**
 * 客服
 */
class ServiceCallOption implements Option {
    private WeakReference<Activity> mContext;
    private String phoneNumber;

    public ServiceCallOption(Context context, String phoneNumber) {
        // The Context must be an Activity; any other type throws ClassCastException here.
        mContext = new WeakReference<>((Activity) context);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_phone;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_customer_service;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
        // permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        mContext.get().startActivity(intent);
    }
}
