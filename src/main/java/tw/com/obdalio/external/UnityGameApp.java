/*
 * Answers game-hall queries about language, app upgrade and whether a game bundle has to be
 * downloaded. isNeedDownloadBundle combines isGameDownloaded, which checks the local game file,
 * with a checkGameVersion overload that compares the stored slot MD5 against the expected one.
 * Machine types of 8000 and above count as installed, and as current unless the version model
 * given is null.
 */
package tw.com.obdalio.external;

import android.app.Activity;
import android.content.Context;

import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.ghapimodel.GameHallVersionModel;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.utillibs.InvokeAppUtil;
import com.pelviria.utillibs.logger.Logger;

import java.util.List;

import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.showgirl.gamelist.GameDownloadHelper;
import tw.com.obdalio.showgirl.gamelist.GameVersionHelper;

/**
 * unity -> ang app interface for unity invoke
 */
@Deprecated
public class UnityGameApp {

    public static void setLanguage(Activity context, String langCode) {
        LanguageManager.getInstance().changeLanguage(langCode, context);
    }

    public static boolean isDeveloper() {
        try {
            Class.forName("tw.com.obdalio.showgirl.BuildConfig");
        } catch (ClassNotFoundException e) {
        }

        return false;
    }

    public static void upgradeGH(Context context) {
        InvokeAppUtil.downloadApp(context, HttpConfig.ApiUrl.share_link_url);
    }

    public static boolean isNeedDownloadBundle(Context context, int machineType, GameHallVersionModel version) {

        // E.g. machine type 8001 with a null version model: isGameDownloaded is true, but
        // checkGameVersion returns false on its null check, so a download is reported as needed.
        return !isGameDownloaded(context, machineType) || !checkGameVersion(version, machineType);

    }

    public static boolean isNeedDownloadBundle(Context context, int machineType, String md5) {
        return !isGameDownloaded(context, machineType) || !checkGameVersion(md5, machineType);
    }

    public static boolean isGameDownloaded(Context context, int machineType) {
        if (machineType >= 8000) {
            return true;
        }
        return GameDownloadHelper.getUniteGameDownloadLocalFile(context, machineType).exists();
    }

    private static boolean checkGameVersion(GameHallVersionModel version, int machineType) {
        if (version == null) {
            return false;
        }
        if (machineType >= 8000) {
            //mps version
            return true;
        }
        // Only the first entry with this machine type is compared, its A_resourcesVer against the
        // stored slot MD5; no matching entry means a download is needed.
        List<GameEntity> gameScriptList = version.getGameScriptList();
        for (GameEntity versionEntity : gameScriptList) {
            if (versionEntity.getMachineType() == machineType) {
                String oldVersion = GameVersionHelper.getInstance().getSlotMD5(machineType);
                if (!oldVersion.equals(versionEntity.getA_resourcesVer())) {
                    Logger.i("md5 not equal:");
                    Logger.i("machineType = " + machineType);
                    Logger.i("oldVersion = " + oldVersion);
                    Logger.i("entity.md5 = " + versionEntity.getA_resourcesVer());
                }
                return oldVersion.equals(versionEntity.getA_resourcesVer());
            }
        }
        return false;
    }

    private static boolean checkGameVersion(String md5, int machineType) {
        if (machineType >= 8000) {
            //mps version
            return true;
        }
        String oldVersion = GameVersionHelper.getInstance().getSlotMD5(machineType);
        // Same comparison against a caller-supplied md5; e.g. stored "abc" against "abc" returns
        // true, so with the game file present no download is needed.
        if (!oldVersion.equals(md5)) {
            Logger.i("md5 not equal:");
            Logger.i("machineType = " + machineType);
            Logger.i("oldVersion = " + oldVersion);
            Logger.i("entity.md5 = " + md5);
        }
        return oldVersion.equals(md5);

    }
}
