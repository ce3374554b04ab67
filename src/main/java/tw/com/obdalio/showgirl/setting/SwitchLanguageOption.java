/*
 * A settings-menu entry that asks the host toggle to open the language dialog, passing along the
 * provider. The provider exposes changeView, which rebinds the menu options.
 */
package tw.com.obdalio.showgirl.setting;

import android.view.View;

import java.lang.ref.WeakReference;

import tw.com.obdalio.showgirl.R;

class SwitchLanguageOption implements Option {

    private WeakReference<SettingDialogFragment.SettingToggle> mToggle;
    private WeakReference<SettingOptionConverter.OptionParamProvider> mProvider;

    /**
     * A plain reference; this is the provider that a click hands to openLanguageDialog.
     */
    private SettingOptionConverter.OptionParamProvider provider;

    public SwitchLanguageOption(SettingOptionConverter.OptionParamProvider provider, SettingDialogFragment.SettingToggle toggle) {
        mToggle = new WeakReference<>(toggle);
        mProvider = new WeakReference<>(provider);
        this.provider = provider;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_option_language;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_change_language;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View v) {
        // With no toggle, for example when the host doesn't implement SettingToggle, the click
        // does nothing.
        if (mToggle.get() != null) {
            mToggle.get().openLanguageDialog(provider);
        }
    }
}
