/*
 * A settings-menu entry showing the back icon and exit title; a click asks the provider it was
 * built with to close the option view.
 */
package tw.com.obdalio.showgirl.setting;

import android.view.View;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;

class BackOption implements Option {
    /**
     * Held weakly so this entry never keeps the provider alive; get() returns null once the
     * provider has been collected.
     */
    private WeakReference<SettingOptionConverter.OptionParamProvider> mProvider;

    public BackOption(SettingOptionConverter.OptionParamProvider provider) {
        mProvider = new WeakReference<>(provider);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_back;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_exit;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        mProvider.get().closeOptionView();
    }
}
