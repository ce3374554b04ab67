/*
 * A settings-menu entry that opens the report web page. A click builds a WebViewFragment for the
 * report URL, passes it to the host toggle captured at construction, and then dismisses the
 * settings menu through the provider.
 */
package tw.com.obdalio.showgirl.setting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelviria.ghapimodel.HttpConfig;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.WebViewFragment;

/**
 *  回報
 */
class ReportOption implements Option {
    private WeakReference<SettingOptionConverter.OptionParamProvider> mProvider;
    /**
     * Captured once, when the converter built this entry. ProfileOption, by contrast, asks the
     * provider for the toggle at click time.
     */
    private WeakReference<SettingDialogFragment.SettingToggle> mToggle;



    public ReportOption(SettingOptionConverter.OptionParamProvider provider, SettingDialogFragment.SettingToggle toggle) {
        mProvider = new WeakReference<>(provider);
        mToggle = new WeakReference<>(toggle);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_report;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_report;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = WebViewFragment.getInstance(HttpConfig.ApiUrl.ball_game_report_url);
        // The page is opened before the menu is dismissed. With no toggle, the click only closes
        // the menu.
        if (mToggle.get() != null) {
            mToggle.get().openOptionFragment(fragment);
        }
        mProvider.get().closeOptionView();
    }
}
