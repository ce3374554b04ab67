/*
 * Extracts a downloaded game archive in the background and records the installed game's version
 * and MD5 before reporting back. execute checks the per-transfer unzip flag and that the archive
 * exists, then starts an AsyncTask. doInBackground flattens every entry into the download folder
 * and deletes the archive. onPostExecute clears the flag, saves version data on success and calls
 * IUnzip.unzipSuccess or unzipFail.
 */
package tw.com.obdalio.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.networklibs.download.TransferStatus;
import com.pelviria.utillibs.crypto.MD5CheckUtil;
import com.pelviria.utillibs.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tw.com.obdalio.showgirl.gamelist.GameDownloadHelper;
import tw.com.obdalio.showgirl.gamelist.GameVersionHelper;

public class UnzipAgent {
    private String TAG = UnzipAgent.class.getSimpleName();
    private static UnzipAgent mUnzipAgent;

    private UnzipAgent() {

    }

    public static UnzipAgent getInstance() {
        if (mUnzipAgent == null) {
            mUnzipAgent = new UnzipAgent();
        }
        return mUnzipAgent;
    }

    public void execute(Context context, ZipTransferInfo info, IUnzip listener) {
        // The flag belongs to the ZipTransferInfo, so a repeated call for the same object while
        // its task runs returns at once; only onPostExecute clears it, and it is set before the
        // file check below.
        if (info.isUnziping()) {
            return;
        }
        info.setUnziping(true);
        Log.d(TAG, "下載完成我要解壓縮檔案 " + info.getFileName());
        File file = new File(info.getLocalPath(), info.getFileName());
        // When the archive is absent, no task starts and no IUnzip method is called.
        if (!file.exists()) {
            return;
        }
        UnzipAsyncTask task = new UnzipAsyncTask(context, info, listener);
        task.execute(file);
    }


    private class UnzipAsyncTask extends AsyncTask<File, Void, Boolean> {

        private Context mContext;
        private IUnzip mListener;
        private ZipTransferInfo info;

        public UnzipAsyncTask(Context context, ZipTransferInfo info, IUnzip listener) {
            mContext = context;
            this.info = info;
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(File... files) {
            try {
                for (File file : files) {
                    // An IOException stops the loop, leaves the archive in place because deletion
                    // comes after extraction, and is stored on info as its error.
                    unzipFileNoSubFolder(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("Unzip error");
                info.setError(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            info.setUnziping(false);
            // Runs on the main thread. On success the version data is saved before status and
            // progress are set, so the listener already sees the stored values.
            if (!ok) {
                mListener.unzipFail(info);
            } else {
                saveGameVersion();
                info.setStatus(TransferStatus.Success);
                info.setProgressPercent(1.0F);
                mListener.unzipSuccess(info);
            }
        }

        private void saveGameVersion() {
            int machineType = info.getMachineType();
            // Either value may be null: the version if its file is missing or empty, the MD5 if
            // hashing throws a RuntimeException.
            String version = getVersionFromFile();
            String md5 = getMD5FromFile();
            GameVersionHelper.getInstance().setSlotMD5(machineType, md5);
            GameVersionHelper.getInstance().setSlotVersion(machineType, version);
            GameVersionHelper.getInstance().updateLocalModelVersion(machineType, version, md5);
        }

        private String getMD5FromFile() {
            // The file hashed is the one GameDownloadHelper resolves for this machine type, read
            // after extraction has finished.
            File downloadLocalFile = GameDownloadHelper.getUniteGameDownloadLocalFile(mContext, info.getMachineType());
            try {
                return MD5CheckUtil.calculateMD5(downloadLocalFile);
            } catch (RuntimeException e) {
                return null;
            }
        }

        private String getVersionFromFile() {
            File versionFile = GameDownloadHelper.getUnityGameVersionLocalFile(mContext, info.getMachineType());
            String ver = null;
            // Only the first line of the version file is read; try-with-resources closes the
            // Scanner.
            try (Scanner scanner = new Scanner(versionFile)) {
                ver = scanner.nextLine();
            } catch (FileNotFoundException | NoSuchElementException e) {
                e.printStackTrace();
            }
            return ver;
        }

        private void unzipFileNoSubFolder(File source) throws IOException {
            String destinationStr = info.getLocalPath();
            // The archive is reopened from info's local path and file name, not from source;
            // execute built source from the same two values, so here source serves only for the
            // deletion at the end.
            FileInputStream fis = new FileInputStream(destinationStr + File.separator + info.getFileName());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;

            int count;

            byte[] buffer = new byte[1024];

            while ((ze = zis.getNextEntry()) != null) {

                // zapis do souboru
                String filename = ze.getName();

                // Directories are skipped; every file is written flat into the destination folder
                if (ze.isDirectory()) continue;

                // Entry "a/b/game.bin" gives lastIndex 3 and substring "/game.bin", keeping the
                // leading separator; a name without a separator gives -1, reset to 0, so the whole
                // name is kept.
                int lastIndex = filename.lastIndexOf(File.separator);
                if (lastIndex == -1) {
                    lastIndex = 0;
                }
                // Because folders are dropped, entries with the same last name overwrite one
                // another, and the later entry wins.
                filename = filename.substring(lastIndex, filename.length());

                // Any .ans entry is renamed after the machine type, e.g. machine type 12 writes
                // 12.ans, so one such file remains per archive.
                if (filename.endsWith(".ans")) {
                    filename = String.valueOf(info.getMachineType()) + ".ans";
                }

                FileOutputStream fos = new FileOutputStream(destinationStr + File.separator + filename);

                // cteni zipu a zapis
                while ((count = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }

                fos.close();
                zis.closeEntry();
            }

            zis.close();
            // The archive is deleted only after every entry has been written.
            deleteZip(source);
            Logger.e("Unzip Success");
        }

        private void deleteZip(File source) {
            if (source.exists()) {
                source.delete();
            }
        }

    }

    /**
     * Both callbacks come from onPostExecute, on the main thread.
     */
    public interface IUnzip {
        void unzipSuccess(TransferInfo info);

        void unzipFail(TransferInfo info);
    }
}
