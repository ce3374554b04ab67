/*
 * A settings-menu entry that opens the QR-code URL from the API config with an ACTION_VIEW intent.
 * Android picks an installed app that handles the link.
 */
package tw.com.obdalio.showgirl.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelviria.ghapimodel.HttpConfig;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;

class QrCodeOption implements Option {

    private WeakReference<Activity> mActivity;

    public QrCodeOption(Context context) {
        // The Context must be an Activity, or this cast throws ClassCastException when the
        // converter builds the entry.
        mActivity = new WeakReference<>((Activity) context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_qr_code;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_qr_code;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse(HttpConfig.ApiUrl.qr_code_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
        mActivity.get().startActivity(intent);

    }
}
