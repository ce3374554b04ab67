/*
 * A settings-menu entry with the logout icon and title; a click hands the whole logout over to the
 * provider it was built with.
 */
package tw.com.obdalio.showgirl.setting;

import android.view.View;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;

class LogoutOption implements Option {
    private WeakReference<SettingOptionConverter.OptionParamProvider> mProvider;

    public LogoutOption(SettingOptionConverter.OptionParamProvider provider) {
        mProvider = new WeakReference<>(provider);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_logout;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_logout;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        // The provider decides what logout does; in SettingDialogFragment that means notifying the
        // host toggle, turning off disconnect retry and dismissing the menu.
        mProvider.get().logout();
    }
}
