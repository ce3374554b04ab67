/*
 * A settings-menu entry that shares a text through LINE. The text is built from the API's share
 * link and, when one exists, the service phone number captured at construction.
 */
package tw.com.obdalio.showgirl.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelviria.ghapimodel.HttpConfig;

import java.lang.ref.WeakReference;

import tw.com.obdalio.external.ExternalApp;
import tw.com.obdalio.showgirl.R;

class LineOption implements Option {
    private WeakReference<Context> mContext;
    private String phoneNumber;

    public LineOption(Context context, String phoneNumber) {
        // Held weakly; the click reads it again and uses it without a null check.
        mContext = new WeakReference<>(context);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_line;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_share_to_line;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View view) {
        Context context = mContext.get();
        String shareLinkUrl = HttpConfig.ApiUrl.share_link_url;
        // TextUtils.isEmpty is true for both null and "", so either one picks the string that
        // takes only the link; otherwise the string is formatted with the link first and the phone
        // number second.
        if (TextUtils.isEmpty(phoneNumber)) {
            ExternalApp.shareToLine(context, context.getString(R.string.setting_share_to_no_phoneNumber, shareLinkUrl));
        } else {
            ExternalApp.shareToLine(context,context.getString(R.string.setting_share_to, shareLinkUrl, phoneNumber));
        }
    }
}
