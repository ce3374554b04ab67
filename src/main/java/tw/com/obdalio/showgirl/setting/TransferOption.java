/*
 * Settings option that opens the game hall transfer page in a web view fragment when clicked. It
 * hands the fragment to the setting toggle, then asks the provider to close the option view, and
 * it draws with the shared normal option binder.
 */
package tw.com.obdalio.showgirl.setting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelviria.ghapimodel.HttpConfig;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.WebViewFragment;

class TransferOption implements Option {

    /**
     * Both collaborators are held weakly, so this option does not keep the provider or toggle
     * alive.
     */
    private WeakReference<SettingOptionConverter.OptionParamProvider> mProvider;
    private WeakReference<SettingDialogFragment.SettingToggle> mToggle;

    public TransferOption(SettingOptionConverter.OptionParamProvider provider, SettingDialogFragment.SettingToggle toggle) {
        mProvider = new WeakReference<>(provider);
        mToggle = new WeakReference<>(toggle);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_transter;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_transfer;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = WebViewFragment.getInstance(HttpConfig.ApiUrl.game_hall_transfer_url);
        // If the toggle is gone, the fragment is built but never shown.
        if (mToggle.get() != null) {
            mToggle.get().openOptionFragment(fragment);
        }
        // Closing runs after the fragment is handed over, whether or not the toggle was still
        // reachable.
        mProvider.get().closeOptionView();
    }
}
