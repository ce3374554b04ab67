/*
 * Converts language codes from Unity, the web and the settings into SupportLanguage values,
 * applies the chosen locale to the app's Resources and the JVM default, and saves it through
 * SettingManager. The current language is read back from SettingManager each time, so
 * LanguageManager holds no language state of its own; the API-name and announce helpers map that
 * saved value to the code strings other services expect.
 */
package tw.com.obdalio.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelviria.ghapimodel.RequestAnnounceWebService;
import com.pelviria.utillibs.logger.Logger;

import java.util.Locale;

import tw.com.obdalio.showgirl.R;

public class LanguageManager implements AppManagerCenter.ManagerObserver {

    private static final String UNITY_PARAM_LAN_ZH = "zh-Hans";
    private static final String UNITY_PARAM_LAN_EN = "en";
    private CenterMediator mediator;


    protected LanguageManager(CenterMediator mediator) {
        this.mediator = mediator;
    }


    public static LanguageManager getInstance() {
        return AppManagerCenter.getInstance().getLanguageManager();
    }

    /**
     * Reapplies the saved language; this needs SettingManager to return a language, either saved
     * or chosen from its language array.
     */
    public Configuration changeToSettingLanguage(Context context) {
        SupportLanguage language = getCurrentLanguage();
        return changeLanguage(language, context);
    }

    public Configuration changeLanguage(String language, Context context) {
        Configuration configuration;
        // Only zh-Hans or the plain zh code choose Simplified Chinese; any other string, such as
        // ja, falls back to English.
        if (language.equals(UNITY_PARAM_LAN_ZH) || language.equals(Locale.CHINESE.getLanguage())) {
            configuration = changeLanguage(SupportLanguage.SIMPLIFIED_CHINESE, context);

        } else {
            configuration = changeLanguage(SupportLanguage.ENGLISH, context);
        }
        return configuration;
    }

    public Configuration changeLanguageByWeb(String language, Context context) {
        LanguageManager.SupportLanguage sLang = LanguageManager.SupportLanguage.ENGLISH;
        // Codes are matched case-sensitively, and a code with no case, such as ch or MY, leaves
        // English; a null code throws NullPointerException from the string switch.
        switch (language) {
            case "CH":
            case "zh":
                sLang = LanguageManager.SupportLanguage.SIMPLIFIED_CHINESE;
                break;
            case "IN":
                sLang = LanguageManager.SupportLanguage.INDONESIAN;
                break;
            case "JA":
                sLang = LanguageManager.SupportLanguage.JAPANESE;
                break;
            case "VI":
                sLang = LanguageManager.SupportLanguage.VIETNAMESE;
                break;
        }
        return changeLanguage(sLang, context);
    }

    /**
     * Logs, applies and saves the given language; a null language throws at the first log line.
     */
    public Configuration changeLanguage(SupportLanguage languageRes, Context context) {
        Logger.i("Change language: " + languageRes.getLocale().toString());

        Resources resources = context.getApplicationContext().getResources();
        if (context instanceof Activity) {
            resources = ((Activity) context).getBaseContext().getResources();
        }

        DisplayMetrics dm = resources.getDisplayMetrics();
        // The Configuration returned is the same object the Resources hold, changed in place
        // before updateConfiguration applies it.
        Configuration config = resources.getConfiguration();
        config.locale = languageRes.mLocale;
        // Setting the JVM default too is what lets changeLanguageToSetting later see the locale as
        // already applied.
        Locale.setDefault(languageRes.mLocale);
        resources.updateConfiguration(config, dm);

        // Saving happens on every change, so a language picked by code from Unity or the web
        // becomes the stored setting.
        SettingManager.getInstance().setLanguage(languageRes);
        return config;
    }
    public Configuration changeLanguageToSetting(Context context){
        SupportLanguage language = getCurrentLanguage();
        // Locale equality compares language, country and variant: with Simplified Chinese saved, a
        // default of zh_CN skips the update and returns the context's current configuration, while
        // zh_TW or plain zh reapplies it.
        if (isLanguageSame(Locale.getDefault())) {
            Log.i("TAG", "NO Change language: " + language.mLocale.toString());
            Resources resources = context.getResources();
            return resources.getConfiguration();
        } else{
            return changeLanguage(language, context);
        }
    }

    public SupportLanguage getCurrentLanguage() {
        return SettingManager.getInstance().getLanguage();
    }

    public boolean isLanguageSame(Locale locale) {
        return getCurrentLanguage().getLocale().equals(locale);
    }

    @DrawableRes
    public int getLoginFlagRes(SupportLanguage language) {
        return language.getFlagRes();
    }

    public String getCurrentLanguageName() {
        return getLanguageName(getCurrentLanguage());
    }

    /**
     * Gives the locale's language code only, so Simplified Chinese yields zh with no country.
     */
    public String getLanguageName(SupportLanguage language) {
        return language.getLocale().getLanguage();
    }


    public String getCurrentLanguageApiName() {
        SupportLanguage language = getCurrentLanguage();
        return getLanguageApiName(language);

    }


    public String getLanguageApiName(SupportLanguage language) {
        String name = "EN";
        // Burmese has no case here, so it falls back to EN; the other five languages map to
        // two-letter API codes.
        switch (language) {
            case ENGLISH:
                name = "EN";
                break;
            case SIMPLIFIED_CHINESE:
                name = "CH";
                break;
            case JAPANESE:
                name = "JA";
                break;
            case INDONESIAN:
                name = "IN";
                break;
            case VIETNAMESE:
                name = "VI";
                break;
        }
        return name;
    }


    public RequestAnnounceWebService.AnnounceLanguageType getAnnounceLanguageType() {

        RequestAnnounceWebService.AnnounceLanguageType languageType;

        SupportLanguage language = getCurrentLanguage();
        // Each of the six SupportLanguage constants has its own case; the default branch applies
        // only to a constant not listed, picking CH when its language code starts with zh and EN
        // otherwise.
        switch (language) {
            case ENGLISH:
                languageType = RequestAnnounceWebService.AnnounceLanguageType.EN;
                break;
            case SIMPLIFIED_CHINESE:
                languageType = RequestAnnounceWebService.AnnounceLanguageType.CH;
                break;
            case JAPANESE:
                languageType = RequestAnnounceWebService.AnnounceLanguageType.JA;
                break;
            case INDONESIAN:
                languageType = RequestAnnounceWebService.AnnounceLanguageType.IN;
                break;
            case VIETNAMESE:
                languageType = RequestAnnounceWebService.AnnounceLanguageType.VI;
                break;
            case BURMESE:
                languageType = RequestAnnounceWebService.AnnounceLanguageType.MY;
                break;
            default:
                if (getCurrentLanguage().getLocale().getLanguage().startsWith(Locale.CHINESE.getLanguage())) {
                    languageType = RequestAnnounceWebService.AnnounceLanguageType.CH;
                } else {
                    languageType = RequestAnnounceWebService.AnnounceLanguageType.EN;
                }
                break;
        }
        return languageType;
    }

    @Override
    public void receiveNotify(String notifyType, Bundle extra) {

    }

    /**
     * Each constant ties a Locale to its name string, its login flag drawable and its selection
     * drawable; SettingManager stores the constant's name, so renaming one makes saved values fail
     * in valueOf.
     */
    public enum SupportLanguage {
        ENGLISH(Locale.ENGLISH, R.string.language_eng_name, R.drawable.login_button_language_uk, R.drawable.select_button_language_uk),
        SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE, R.string.language_cn_name, R.drawable.login_button_language_cn, R.drawable.select_button_language_cn),
        JAPANESE(Locale.JAPANESE, R.string.language_jp_name, R.drawable.login_button_language_jp, R.drawable.select_button_language_jp),
        INDONESIAN(new Locale("in"), R.string.language_in_name, R.drawable.login_button_language_id, R.drawable.select_button_language_id),
        VIETNAMESE(new Locale("vi"), R.string.language_vi_name, R.drawable.login_button_language_vi, R.drawable.select_button_language_vi),
        BURMESE(new Locale("my"), R.string.language_my_name, R.drawable.login_button_language_my, R.drawable.select_button_language_my);
        Locale mLocale;
        @StringRes
        int titleRes;
        @DrawableRes
        int flagRes;
        @DrawableRes
        int selectRes;

        SupportLanguage(Locale locale, int titleRes, @DrawableRes int flagRes, @DrawableRes int
                selectRes) {
            this.mLocale = locale;
            this.titleRes = titleRes;
            this.flagRes = flagRes;
            this.selectRes = selectRes;
        }

        public Locale getLocale() {
            return mLocale;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getFlagRes() {
            return flagRes;
        }

        public int getSelectRes() {
            return selectRes;
        }
    }
}
