/*
 * Shows the settings menu as a full-screen, transparent dialog fragment whose option slots are
 * filled from a configured list of option names. getInstance stores the service phone number in
 * the arguments, and onCreate reads it back. onCreateView inflates the layout, and bindView turns
 * each name from SettingManager into an Option through SettingOptionConverter, with this fragment
 * as the provider. Options call back into the fragment to close it, log out, delay closing or
 * rebind. The host activity, if it implements SettingToggle, receives logout, language and
 * fragment-opening requests.
 */
package tw.com.obdalio.showgirl.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelviria.loginmanager.LoginManager;

import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.controller.GameHallController;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener, SettingOptionConverter.OptionParamProvider {
    /**
     * Key under which getInstance stores the phone number in the arguments and onCreate reads it
     * back.
     */
    private static final String BUNDLE_STRING_PHONE_NUMBER = "BUNDLE_STRING_PHONE_NUMBER";

    // 設為true時，dialog會在onStart時自行關閉
    private boolean isDismissOnResume = false;

    /**
     * The host activity's callbacks. It stays null when the activity doesn't implement
     * SettingToggle, and the callers here check for null before using it.
     */
    private SettingToggle mToggle;

    public static final int SETTING_ACTIVITY_ON_RESULT_ERROR = 0x7;
    public static final int SETTING_ACTIVITY_REQ_CODE = 0x315;

    /**
     * Service number read from the arguments; options built with a phone number get it through
     * getPhoneNumber.
     */
    private String servicePhoneNumber;

    /**
     * Use this factory: onCreate reads the arguments bundle set here, and on a fragment made
     * without it getArguments() returns null.
     */
    public static SettingDialogFragment getInstance(String serviceNumber){
        SettingDialogFragment f = new SettingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_STRING_PHONE_NUMBER, serviceNumber);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that doesn't implement SettingToggle leaves mToggle as it was, so
        // toggle-dependent options do nothing.
        if(SettingToggle.class.isInstance(activity)){
            mToggle = (SettingToggle) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the phone number and flags
        // survive a rotation.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        servicePhoneNumber = bundle.getString(BUNDLE_STRING_PHONE_NUMBER);
        // A theme with no title bar and full-screen bounds, so the menu layout covers the whole
        // screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_menu_dynamic, container, false);
        bindView(v);

        // The transparent window background lets the layout draw its own backdrop instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getDialog() is non-null here because DialogFragment creates the dialog before
        // onCreateView runs.
        hideNavigationBar();
        return v;
    }

    private void bindView(View rootView) {
        // Ordered option names; index i goes to the view tagged with String.valueOf(i).
        String[] optionItems = SettingManager.getInstance().getOptionItems();

        SettingOptionConverter converter = new SettingOptionConverter(this);
        // At most ten slots. For example, twelve names bind only indexes 0 to 9, and three names
        // bind only tags "0" to "2".
        int size = Math.min(10, optionItems.length);
        for (int i = 0; i < size; i++) {
            String tag = String.valueOf(i);
            // Searches the whole inflated tree. A tag with no matching view is skipped, and its
            // option is never created.
            View optionItemView = rootView.findViewWithTag(tag);
            if (optionItemView != null) {
                Option systemOption = converter.createOption(optionItems[i]);
                ViewBinder binder = systemOption.getViewBinder();
                binder.bindText(optionItemView, systemOption);
                binder.bindIcon(optionItemView, systemOption);
                // The Option itself is the click listener, so every option's onClick receives the
                // tagged view.
                binder.bindClickListener(optionItemView, systemOption);
            }
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onStart() {
        super.onStart();
        // Set through setDelayCloseOptionView, so the menu dismisses itself when it becomes
        // visible again, for example after an activity launched from an option returns.
        if(isDismissOnResume){
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void hideNavigationBar() {
        // FLAG_NOT_FOCUSABLE keeps the dialog from taking focus while it appears. Meanwhile the
        // dialog copies the activity's system UI visibility, so the activity's hidden bars stay
        // hidden.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getDialog().getWindow().setFlags(flags, flags);
        Activity activity = getActivity();
        View decorView = activity.getWindow().getDecorView();
        int visible = decorView.getSystemUiVisibility();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(visible);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog showingDialog = getDialog();
                // The dialog may already be gone when the show callback fires.
                if (showingDialog == null || showingDialog.getWindow() == null)
                    return;
                int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // Once shown, the dialog becomes focusable again. updateViewLayout pushes the
                // changed window attributes to the window manager, since clearing the flag alone
                // changes only the local attributes.
                showingDialog.getWindow().clearFlags(flags);
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
            }
        });
    }

    private void initContentView(View view) {
        view.findViewById(R.id.settingMenu_shareToLineView).setOnClickListener(this);
        view.findViewById(R.id.settingMenu_languageView).setOnClickListener(this);
        view.findViewById(R.id.settingMenu_reportView).setOnClickListener(this);
        view.findViewById(R.id.settingMenu_shareToWeChatView).setOnClickListener(this);
        TextView sound = view.findViewById(R.id.settingMenu_soundView);
        sound.setOnClickListener(this);
        view.findViewById(R.id.settingMenu_QRcodeView).setOnClickListener(this);
        view.findViewById(R.id.settingMenu_exitView).setOnClickListener(this);
        view.findViewById(R.id.settingMenu_callPhoneView).setOnClickListener(this);
        view.findViewById(R.id.settingMenu_logoutView).setOnClickListener(this);
        captureVersion(view);
        boolean muteStatus = SettingManager.getInstance().isMute();
        initSoundText(sound, muteStatus);
        // 變更密碼
        View changePasswordButton = view.findViewById(R.id.settingMenu_changePasswordButton);
        changePasswordButton.setOnClickListener(this);
    }

    private void captureVersion(View view) {
        // The version string comes from GameHallController and is formatted into the version
        // label.
        String version = GameHallController.captureVersion(getActivity());
        TextView versionText = view.findViewById(R.id.settingMenu_versionText);
        versionText.setText(getString(R.string.setting_version, version));
    }

    /**
     * Unmuted shows the sound-on text and icon, muted the sound-off pair. The icon goes in the
     * start drawable at its intrinsic size.
     */
    private void initSoundText(View view, boolean muteStatus) {
        TextView sound = (TextView) view;
        if(!muteStatus){
            sound.setText(R.string.setting_sound_on);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_option_sound_on);
            sound.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            sound.setText(R.string.setting_sound_off);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_option_sound_off);
            sound.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Reloads every fixed label from resources so the texts follow the current locale, then
     * redraws the sound entry from the stored mute state and the version line.
     */
    private void resetViewLang() {
        View view = getView();
        {//1.Normal
            TextView tv = view.findViewById(R.id.settingMenu_shareToLineView);
            tv.setText(R.string.setting_share_to_line);

            tv = view.findViewById(R.id.settingMenu_shareToWeChatView);
            tv.setText(R.string.setting_share_to_we_chat);

            tv = view.findViewById(R.id.settingMenu_QRcodeView);
            tv.setText(R.string.setting_qr_code);

            tv = view.findViewById(R.id.settingMenu_callPhoneView);
            tv.setText(R.string.setting_customer_service);

            tv = view.findViewById(R.id.settingMenu_logoutView);
            tv.setText(R.string.setting_logout);

        }
        { //2.lang depends
            TextView tv = view.findViewById(R.id.settingMenu_languageView);
            tv.setText(R.string.setting_change_language);
        }
        {   //3.sound depends
            TextView sound = view.findViewById(R.id.settingMenu_soundView);
            boolean muteStatus = SettingManager.getInstance().isMute();
            initSoundText(sound, muteStatus);
        }
        {//4.Btn's Text
            TextView tv = view.findViewById(R.id.settingMenu_exitView);
            tv.setText(R.string.setting_exit);
        }
        {//5.Change Password Btn's Text
            TextView tv = view.findViewById(R.id.settingMenu_changePasswordButton);
            tv.setText(R.string.gh_change_password_title);
        }
        captureVersion(view);
    }

    /**
     * Implemented by the host activity to carry out requests that reach beyond the menu: logging
     * out, changing language, opening a fragment and updating its own UI state.
     */
    public interface SettingToggle {
        /**
         * 確認登出後將呼叫Activity的logout
         * @param intent 呼叫Activity的logout function時若有intent要傳入旗標或data 請呼叫
         */
        void logout(Intent intent);

        void openLanguageDialog(SettingOptionConverter.OptionParamProvider optionParamProvider);
        void changeLanguage(LanguageManager.SupportLanguage supportLanguage);

        /**
         * Used by the profile and report options to show a WebViewFragment.
         */
        void openOptionFragment(Fragment fragment);

        void setTBSBarUpdate(boolean isTBSBarUpdate);
        void setShowAnnounce(boolean isShowAnnounce);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 重新綁定選項的文字與按鈕狀態
     */
    @Override
    public void changeView(LanguageManager.SupportLanguage language) {
        // The language argument isn't read. Rebinding runs bindView on the current view, which
        // creates fresh options, so titles and icons load again from resources in the active
        // language.
        bindView(getView());
    }

    @Override
    public Context getOptionContext() {
        // Null when the fragment is detached. QR code, change-password and service-call options
        // cast this value to Activity.
        return getActivity();
    }

    @Override
    public String getPhoneNumber() {
        return servicePhoneNumber;
    }

    @Override
    public SettingToggle getToggle() {
        return mToggle;
    }

    @Override
    public boolean isSoundEnable() {
        // Inverse of SettingManager's mute flag; SoundOption receives it once, when it is built.
        return !SettingManager.getInstance().isMute();
    }

    @Override
    public String getVersion() {
        return GameHallController.captureVersion(getActivity());
    }

    @Override
    public void logout() {
        // The toggle is told first, then disconnect retry is turned off. Without a toggle both
        // steps are skipped, but the menu is still dismissed.
        if (mToggle != null) {
            mToggle.logout(null);
            LoginManager.getInstance().setDisconnectRetry(false);
        }
        dismiss();
    }

    @Override
    public void closeOptionView() {
        dismiss();
    }

    @Override
    public void setDelayCloseOptionView(boolean needCloseInResume) {
        // Only stores the flag; onStart acts on it the next time the dialog starts.
        this.isDismissOnResume = needCloseInResume;
    }

}
