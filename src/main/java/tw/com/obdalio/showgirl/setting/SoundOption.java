/*
 * A settings-menu entry that toggles sound. Its icon and title follow a local flag seeded from the
 * provider. A click flips the flag, redraws the clicked view and stores the matching mute state in
 * SettingManager.
 */
package tw.com.obdalio.showgirl.setting;

import android.view.View;
import android.widget.TextView;

import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.R;

class SoundOption implements Option {
    private boolean mSoundEnable;

    public SoundOption(boolean isSoundEnable) {
        mSoundEnable = isSoundEnable;
    }


    @Override
    public int getIconRes() {
        return mSoundEnable ? R.drawable.ic_option_sound_on : R.drawable.ic_option_sound_off;
    }

    @Override
    public int getTitleRes() {
        return mSoundEnable ? R.string.setting_sound_on : R.string.setting_sound_off;
    }

    @Override
    public ViewBinder getViewBinder() {
        return NormalOptionViewBinder.getInstance();
    }

    @Override
    public void onClick(View view) {
        // The bound view must be a TextView; any other view throws ClassCastException here.
        TextView textView = (TextView) view;
        // Example: built with true, the entry shows sound-on. A click sets the flag to false,
        // shows sound-off and calls setMute(true).
        mSoundEnable = !mSoundEnable;
        textView.setText(getTitleRes());
        textView.setCompoundDrawablesWithIntrinsicBounds(getIconRes(), 0, 0, 0);
        SettingManager.getInstance().setMute(!mSoundEnable);
    }
}
