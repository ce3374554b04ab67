/*
 * A settings-menu entry that opens ChangePasswordActivity from the activity it was built with. The
 * activity is held weakly, and the result comes back to that activity's onActivityResult.
 */
package tw.com.obdalio.showgirl.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.ChangePasswordActivity;

/**
 * 變更密碼
 */
class ChangePasswordOption implements Option {

    private WeakReference<Activity> mActivity;

    public ChangePasswordOption(Context context) {
        // The cast needs the given Context to be an Activity; any other Context throws
        // ClassCastException here, when the converter builds the entry.
        mActivity = new WeakReference<>((Activity) context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_change_password;
    }

    @Override
    public int getTitleRes() {
        return R.string.gh_change_password_title;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mActivity.get(), ChangePasswordActivity.class);
        // Launched for a result, so the activity receives it under
        // ChangePasswordActivity.REQ_CODE_CHANGE_PASSWORD.
        mActivity.get().startActivityForResult(intent, ChangePasswordActivity.REQ_CODE_CHANGE_PASSWORD);
    }
}
