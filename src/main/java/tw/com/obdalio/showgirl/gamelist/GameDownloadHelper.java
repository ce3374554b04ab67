/*
 * Maps a game type ID to app-private file locations for that game: a per-game directory named
 * after its SlotGames constant, and inside it a .zip, an .ans file, a language-specific bundle and
 * a ScriptVer.txt version file. The getters create the per-game directory if it is missing but
 * only build file paths; none of them create the files. A separate overload picks a general folder
 * on external storage, with internal storage as the fallback.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

import tw.com.obdalio.manager.LanguageManager;

public class GameDownloadHelper {

    /**
     * Reports whether the game's .zip file is present in its per-game folder.
     */
    public static boolean isDownloadingSlot(Context context, int gameTypeID) {
       SlotGames slotGames = SlotGames.convertToEnum(gameTypeID);
       File downloadFolder = getDownloadFolder(context, gameTypeID);
       if (!downloadFolder.exists())
          return false;
       String zipName = slotGames.getDownloadName() + ".zip";
       File downloadFile = new File(downloadFolder.getAbsolutePath(), zipName);
       return downloadFile.exists();
    }

    public static File getUniteGameDownloadLocalFile(Context context, int gameTypeID) {
        SlotGames slotGames = SlotGames.convertToEnum(gameTypeID);
        File downloadFolder = getDownloadFolder(context, gameTypeID);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        String downloadName = slotGames.getDownloadName() + ".ans";
        return new File(downloadFolder.getAbsolutePath(), downloadName);
    }

    public static File getUniteGameBundleDownloadLocalFile(Context context, int gameTypeId, LanguageManager.SupportLanguage language) {
        File downloadFolder = getDownloadFolder(context, gameTypeId);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        String downloadName = getSlotBundleName(language);
        return new File(downloadFolder.getAbsolutePath(), downloadName);
    }

    public static File getUnityGameVersionLocalFile(Context context, int gameTypeId) {
        File downloadFolder = getDownloadFolder(context, gameTypeId);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        // getAbsoluteFile here and getAbsolutePath in the other getters resolve to the same parent
        // directory.
        return new File(downloadFolder.getAbsoluteFile(), "ScriptVer.txt");
    }

    /**
     * Simplified Chinese and English map directly; any other language whose locale language code
     * equals Chinese's also gets the SCH bundle, and every remaining language falls through to the
     * ENG bundle below.
     */
    public static String getSlotBundleName(LanguageManager.SupportLanguage supportLanguage) {
        switch (supportLanguage) {
            case SIMPLIFIED_CHINESE:
                return "Game_SCH.bundle";
            case ENGLISH:
                return "Game_ENG.bundle";
            default:
                if (supportLanguage.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())) {
                    return "Game_SCH.bundle";
                }
        }

        return "Game_ENG.bundle";
    }

    public static File getDownloadFolder(Context context, int gameTypeID) {
        // Context.getDir creates the directory when needed inside the app's private data area, so
        // two IDs that convert to the same SlotGames constant share one folder.
        return context.getDir(SlotGames.convertToEnum(gameTypeID).name(), Context.MODE_PRIVATE);
    }

    public static File getDownloadFolder(Context context) {
        final File downloadFolder;

        // Uses the app-specific external files directory only when external storage is mounted and
        // that directory is available; otherwise it falls back to the internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = context.getExternalFilesDir("");
            if (externalFilesDir != null) {
                downloadFolder = externalFilesDir;
            } else {
                downloadFolder = new File(context.getFilesDir().getAbsolutePath());
            }
        } else {
            downloadFolder = new File(context.getFilesDir().getAbsolutePath());
        }

        return downloadFolder;
    }
}
