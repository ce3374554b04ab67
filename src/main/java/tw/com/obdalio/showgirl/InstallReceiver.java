/*
 * Reacts to a package broadcast about this app's own package by deleting the downloaded update
 * file and clearing its stored download ID. onReceive makes sure AppManagerCenter is set up,
 * strips the "package:" prefix from the intent data and acts only on a match. removeApk runs
 * before removeDownloadID, so it can still read the saved ID from SettingManager.
 */
package tw.com.obdalio.showgirl;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import tw.com.obdalio.manager.AppManagerCenter;
import tw.com.obdalio.manager.SettingManager;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If no earlier code has given AppManagerCenter a context, this receiver's context is
        // used, so the setting manager used below is reached through an initialised center.
        if (AppManagerCenter.getInstance().getContext() == null) {
            AppManagerCenter.getInstance().init(context);
        }

        // The data string has the form "package:<name>", so "package:tw.com.obdalio.showgirl"
        // becomes "tw.com.obdalio.showgirl".
        String packageName = intent.getDataString().replace("package:", "");
        if (packageName.equals("tw.com.obdalio.showgirl")) {

            Log.d("Jumbo", "update app with" + packageName);
            removeApk(context);
            AppManagerCenter.getInstance().getSettingManager().removeDownloadID();
        }
    }

    private void removeApk(Context context) {
        SettingManager settingManager = SettingManager.getInstance();
        long id = settingManager.getDownloadID();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // getUriForDownloadedFile returns null unless the ID names a finished download, and then
        // nothing is removed.
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri != null) {
            // The URI is a content URI, not a file path; removing the download deletes its file.
            manager.remove(id);
        }
    }
}
