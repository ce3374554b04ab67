/*
 * A settings-menu entry that opens the profile web page. A click builds a WebViewFragment for the
 * profile URL, dismisses the settings menu, and then asks the host's SettingToggle to show the
 * fragment.
 */
package tw.com.obdalio.showgirl.setting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelviria.ghapimodel.HttpConfig;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.WebViewFragment;

/**
 * 個人檔案
 */
class ProfileOption implements Option {

    private WeakReference<SettingOptionConverter.OptionParamProvider> mProvider;

    public ProfileOption(SettingOptionConverter.OptionParamProvider provider) {
        mProvider = new WeakReference<>(provider);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_profile;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_profile;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = WebViewFragment.getInstance(HttpConfig.ApiUrl.ball_game_profile_url);
        // The menu closes first. The toggle is fetched from the provider at click time, and it is
        // null when the host activity doesn't implement SettingToggle; then only the close
        // happens.
        mProvider.get().closeOptionView();
        if (mProvider.get().getToggle() != null) {
            mProvider.get().getToggle().openOptionFragment(fragment);
        }
    }
}
