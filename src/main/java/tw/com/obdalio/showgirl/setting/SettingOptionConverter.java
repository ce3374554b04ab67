/*
 * Turns configured option names into Option objects for the settings menu, and defines the
 * callback contract those options use. Each name maps to one Option class. Each option is handed
 * the pieces of the OptionParamProvider it needs at construction time: context, phone number,
 * toggle, sound state, version or the provider itself. SettingDialogFragment is the provider, and
 * it builds one converter per bindView pass.
 */
package tw.com.obdalio.showgirl.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tw.com.obdalio.manager.LanguageManager;

public class SettingOptionConverter {
    /**
     * Every option made here reads its parameters from this provider, which is not null-checked.
     */
    private OptionParamProvider provider;

    /**
     * A source-only annotation, so lint checks that createOption callers pass one of these
     * constants; nothing is checked at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TRANSFER,LINE_SHARE,SWITCH_LANGUAGE,PROFILE,REPORT,SOUND,QR_CODE,
                    CHANGE_PASSWORD,VERSION,LOGOUT,SERVICE_CALL,BACK,EMPTY_ENTRY,})
    public @interface SettingOptions {

    }
    public static final String TRANSFER = "TRANSFER";
    public static final String LINE_SHARE = "LINE_SHARE";
    public static final String SWITCH_LANGUAGE = "SWITCH_LANGUAGE";
    public static final String PROFILE = "PROFILE";
    public static final String REPORT = "REPORT";
    public static final String SOUND = "SOUND";
    public static final String QR_CODE = "QR_CODE";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String VERSION = "VERSION";
    public static final String LOGOUT = "LOGOUT";
    public static final String SERVICE_CALL = "SERVICE_CALL";
    public static final String BACK = "BACK";
    public static final String EMPTY_ENTRY = "EMPTY_ENTRY";

    public SettingOptionConverter(OptionParamProvider provider) {
        this.provider = provider;
    }

    //無多大實際效果,只是起個浮動注解作用，帶名變量 @param:OptionName
    public Option createOption(@NonNull @SettingOptions String optionName) {
        // Unknown names fall into default, which shares the EMPTY_ENTRY branch, so an unrecognized
        // name gives a blank slot. A null name throws NullPointerException, because a switch on a
        // String calls hashCode.
        switch (optionName) {
            default:
            case EMPTY_ENTRY: {
                return new EmptyOption();
            }
            case TRANSFER: {
                // The toggle is read now. If the host doesn't implement SettingToggle, the option
                // holds null for its whole life.
                return new TransferOption(provider, provider.getToggle());
            }
            case LINE_SHARE: {
                return new LineOption(provider.getOptionContext(), provider.getPhoneNumber());
            }
            case SWITCH_LANGUAGE: {
                return new SwitchLanguageOption(provider, provider.getToggle());
            }
            case PROFILE: {
                return new ProfileOption(provider);
            }
            case REPORT: {
                return new ReportOption(provider, provider.getToggle());
            }
            case SOUND: {
                // SoundOption gets a snapshot of the sound state and tracks later toggles itself.
                return new SoundOption(provider.isSoundEnable());
            }
            case QR_CODE: {
                return new QrCodeOption(provider.getOptionContext());
            }
            case CHANGE_PASSWORD: {
                return new ChangePasswordOption(provider.getOptionContext());
            }
            case VERSION: {
                // VERSION receives the version string now, so it shows the version as of menu
                // creation.
                return new VersionOption(provider.getVersion());
            }
            case LOGOUT: {
                return new LogoutOption(provider);
            }
            case SERVICE_CALL: {
                return new ServiceCallOption(provider.getOptionContext(), provider.getPhoneNumber());
            }
            case BACK: {
                return new BackOption(provider);
            }
        }
    }

    /**
     * Callbacks and values that options need from the menu that hosts them. Implementers must have
     * each value ready when createOption runs, because several values are captured only then.
     */
    public interface OptionParamProvider {
        Context getOptionContext();

        String getPhoneNumber();

        SettingDialogFragment.SettingToggle getToggle();

        boolean isSoundEnable();

        String getVersion();

        void logout();

        /**
         * 關閉Setting選單物件
         */
        void closeOptionView();

        void setDelayCloseOptionView(boolean needCloseInResume);

        void changeView(LanguageManager.SupportLanguage supportLanguage);
    }

}
