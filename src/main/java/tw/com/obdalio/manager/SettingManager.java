/*
 * Stores user and app settings as keys in the private SharedPreferences file SHARED_PREF_SETTING,
 * fetched through the mediator's Context on each access, so AppManagerCenter.init must have run
 * first. Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background. The language list is the one value held only in memory; it supplies the default
 * language when none has been saved.
 */
package tw.com.obdalio.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviria.utillibs.logger.Logger;

import java.util.Locale;

public class SettingManager implements AppManagerCenter.ManagerObserver {

    private CenterMediator mCenterMediator;
    private static final String SHARED_PREF_SETTING = "SHARED_PREF_SETTING";


    private String[] mLanguageArray;

    protected SettingManager(CenterMediator centerMediator) {
        this.mCenterMediator = centerMediator;
    }

    public static SettingManager getInstance() {
        return AppManagerCenter.getInstance().getSettingManager();
    }

    @Override
    public void receiveNotify(String notifyType, Bundle extra) {
    }

    /**
     * Saves the enum constant's name, which getLanguage turns back with valueOf.
     */
    protected void setLanguage(LanguageManager.SupportLanguage languageRes) {
        getSharePreference().edit().putString("USER_SETTING_LANGUAGE", languageRes.name()).apply();
        Logger.i("Set language: " + languageRes);
    }

    /**
     * A stored name is turned back with valueOf, which throws IllegalArgumentException if it no
     * longer matches a constant; with nothing stored the language array decides, and the result is
     * null when no array is set.
     */
    protected LanguageManager.SupportLanguage getLanguage() {
        String name = getSharePreference().getString("USER_SETTING_LANGUAGE", null);
        return name == null ? getLangFromLanguageArray() : LanguageManager.SupportLanguage.valueOf(name);
    }

    /**
     * Matches the device's language code against each entry in array order, else takes the first
     * entry: with ENGLISH and JAPANESE listed, a device in ja gives JAPANESE and one in fr gives
     * ENGLISH. Entries must be SupportLanguage constant names, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private LanguageManager.SupportLanguage getLangFromLanguageArray() {
        String defaultLanguageCode = Locale.getDefault().getLanguage();
        if (mLanguageArray == null) {
            return null;
        }
        for (String langName : mLanguageArray) {
            LanguageManager.SupportLanguage language = LanguageManager.SupportLanguage.valueOf(langName);
            String languageName = language.getLocale().getLanguage();
            if (defaultLanguageCode.equals(languageName)) {
                return language;
            }
        }
        return LanguageManager.SupportLanguage.valueOf(mLanguageArray[0]);
    }

    private LanguageManager.SupportLanguage getLangFromSwitch() {
        String defaultLanguageCode = Locale.getDefault().getLanguage();
        LanguageManager.SupportLanguage language = LanguageManager.SupportLanguage.valueOf(mLanguageArray[1]);
        String languageName = language.getLocale().getLanguage();
        if (defaultLanguageCode.equals(languageName)) {
            return language;
        } else {
            return LanguageManager.SupportLanguage.ENGLISH;
        }
    }


    /**
     * Looks the file up again on every call rather than holding it; the mediator's Context must be
     * set or this throws NullPointerException.
     */
    protected SharedPreferences getSharePreference() {
        Context context = mCenterMediator.getContext();
        return context.getSharedPreferences(SHARED_PREF_SETTING, Context.MODE_PRIVATE);
    }

    //mute------------------------------------------------------------------------------------------
    public void setMute(boolean mute) {
        getSharePreference().edit().putBoolean("USER_SETTING_MUTE", mute).apply();
    }

    public boolean isMute() {
        return getSharePreference().getBoolean("USER_SETTING_MUTE", false);
    }

    //download Id------------------------------------------------------------------------------------------
    public void saveDownloadID(long downloadId) {
        getSharePreference().edit().putLong("DOWNLOAD_ID", downloadId).apply();
    }

    public void removeDownloadID() {
        getSharePreference().edit().remove("DOWNLOAD_ID").apply();
    }

    public boolean hasDownloadID() {
        // -1 marks no saved download, so an id of -1 itself also reads as absent.
        return getDownloadID() != -1;
    }

    public long getDownloadID() {
        return getSharePreference().getLong("DOWNLOAD_ID", -1);
    }

    //apk url------------------------------------------------------------------------------------------
    public void saveApkUrl(String url) {
        getSharePreference().edit().putString("APK_URL", url).apply();
    }

    public String getApkUrl() {
        return getSharePreference().getString("APK_URL", "");
    }

    //app version------------------------------------------------------------------------------------------
    public void saveAppVersion(String version) {
        getSharePreference().edit().putString("APP_VERSION", version).apply();
    }

    public String getAppVersion() {
        return getSharePreference().getString("APP_VERSION", "");
    }

    //option items------------------------------------------------------------------------------------------
    public void saveOptionItems(String[] optionItems) {
        // Items are stored as a JSON array string via Gson, read back by getOptionItems.
        getSharePreference().edit()
                .putString("OPTION_ITEMS", new Gson().toJson(optionItems)).apply();
    }

    public String[] getOptionItems() {
        // With nothing saved the default [] parses to an empty array; a null saved earlier is
        // written as the JSON null and reads back as null.
        String optionItems = getSharePreference().getString("OPTION_ITEMS", "[]");
        Gson gson = new Gson();
        return gson.fromJson(optionItems, new TypeToken<String[]>() {
        }.getType());
    }

    public void setDefaultDomain(String domain) {
        getSharePreference().edit().putString("DOMAIN_COUNTY", domain).apply();
    }

    /**
     * The caller's value is returned when no domain has been saved.
     */
    public String getDefaultDomain(String defaultDomain) {
        return getSharePreference().getString("DOMAIN_COUNTY", defaultDomain);
    }

    public void setIsShowArrow(boolean showArrow) {
        getSharePreference().edit().putBoolean("IS_SHOW_ARROW", showArrow).apply();
    }

    public boolean isShowArrow() {
        return getSharePreference().getBoolean("IS_SHOW_ARROW", false);
    }

    public void setProjectFlavor(String projectFlavor) {
        getSharePreference().edit().putString("PROJECT_FLAVOR", projectFlavor).apply();
    }

    public String getProjectFlavor() {
        return getSharePreference().getString("PROJECT_FLAVOR", "");
    }


    public String[] getLanguageArray() {
        return mLanguageArray;
    }

    /**
     * Kept only in memory, so it must be set again after the process restarts before getLanguage
     * can fall back on it.
     */
    public void setLanguageArray(String[] languageArray) {
        mLanguageArray = languageArray;
    }

    public void setAppIconRes(int appIconRes) {
        getSharePreference().edit().putInt("APP_ICON", appIconRes).apply();
    }

    public int getAppIconRes() {
        // 0 means no icon has been saved.
        return getSharePreference().getInt("APP_ICON", 0);
    }
}
