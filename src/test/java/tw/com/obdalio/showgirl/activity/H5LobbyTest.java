/*
 * Opens WebViewActivity on a login page of HttpConfig.ApiHost under Robolectric and calls each
 * method of the bridge that the activity registers on its WebView as Android, the way the page
 * script calls it. One BackendServer is started before the class and stopped after it, and it
 * serves the slot zips, version files and APK that the downloads fetch. Replies to the page are
 * read from the shadow WebView's last loaded URL, where the activity writes javascript: calls such
 * as appBridge.goDownloadProgress. Native dialogs are read and dismissed through tapDialog, which
 * also checks their layout. setUp clears the static session id before each test, so each test
 * decides which cookies the page gets.
 */
package tw.com.obdalio.showgirl.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.networklibs.download.TransferInfo;
import com.velrotro.gpms365.AppHost;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import tw.com.obdalio.core.UnzipAgent;
import tw.com.obdalio.core.ZipTransferInfo;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.InstallReceiver;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.dialog.UnityDialogHelper;
import tw.com.obdalio.showgirl.gamelist.GameDownloadHelper;
import tw.com.obdalio.showgirl.gamelist.GameVersionHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 lobby and each bridge method, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class H5LobbyTest {

    /** Machine types whose zips the backend serves. */
    static final int SLOT = 101;
    /**
     * Used where a second machine type is needed: the failed download and the need-download check,
     * where it has no local bundle.
     */
    static final int FISH = 701;

    private static BackendServer server;
    /**
     * Robolectric's application context, fetched again for each test in setUp.
     */
    private Context app;

    @BeforeClass
    public static void startBackend() {
        server = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopBackend(server);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SessionId is static, so without this a value set by one test would reach the next test's
        // page as cookies.
        HttpConfig.SessionId = null;
    }

    private WebViewActivity open() {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra(WebViewActivity.INTENT_URL, HttpConfig.ApiHost + "login/mobile168.jsp?x=1");
        // setup() runs create, start and resume, so the WebView already has its URL, client and
        // bridge when the test looks.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity a) {
        // The shadow records the last loaded URL, the WebViewClient and the registered JavaScript
        // interfaces.
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    private static Html5GameInterface bridge(WebViewActivity a) {
        // Gets the object registered under the name Android, the name the page script uses.
        return (Html5GameInterface) web(a).getJavascriptInterface("Android");
    }

    private void offline() {
        // A null active network makes the activity treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The message of the dialog on top, shown whole with its button, after the button was tapped. */
    private static String tapDialog(WebViewActivity a) {
        // The lobby's message dialogs are DialogFragments added under the tag Dialog.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
        // AppHost.texts flattens the dialog's text into one string, which callers check by prefix,
        // suffix or containment.
        String shown = AppHost.texts(dialog.getView());
        TextView message = dialog.getView().findViewById(android.R.id.message);
        View button = dialog.getView().findViewById(android.R.id.button1);
        View window = dialog.getDialog().getWindow().getDecorView();
        // getLocationInWindow writes x at index 0 and y at index 1, so only index 1 is compared.
        int[] top = new int[2];
        int[] bottom = new int[2];
        message.getLocationInWindow(top);
        button.getLocationInWindow(bottom);
        // The message may take at most two lines, and its view must be at least as tall as its
        // text layout, so no line is clipped.
        assertTrue(shown, message.getLineCount() <= 2 && message.getHeight() >= message.getLayout().getHeight());
        // The message must start in the top quarter of the dialog window, and the button's bottom
        // edge must lie inside it; for a window 360 px tall the message may start no lower than y
        // 90.
        assertTrue(shown, top[1] <= window.getHeight() / 4 && bottom[1] + button.getHeight() <= window.getHeight());
        // Clicking and draining the looper runs the button's action, such as finishing the
        // activity or loading a script URL, before the caller checks it.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static String md5(File file) throws Exception {
        // Reads the file in 8 KB chunks; the 16 digest bytes become 32 lowercase hex digits, two
        // for each byte via %02x.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and only the n bytes actually read go into the
            // digest.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void opensThePageWithTheSessionCookies() {
        // Two cookies separated by a semicolon; both must be set on ApiHost before the page loads.
        HttpConfig.SessionId = "JSESSIONID=s1;load_balancer=lb1";
        WebViewActivity a = open();
        // The page loads exactly the URL passed in the intent extra.
        assertEquals(HttpConfig.ApiHost + "login/mobile168.jsp?x=1", web(a).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(HttpConfig.ApiHost);
        assertTrue(cookies, cookies.contains("JSESSIONID=s1") && cookies.contains("load_balancer=lb1"));
    }

    @Test
    public void withoutNetworkSaysCouldNotConnectAndEndsWith100() throws Exception {
        offline();
        WebViewActivity a = open();
        // Waits up to 5 seconds for the no-connection dialog fragment to be added.
        AppHost.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog"), 5_000);
        // The WebView stays hidden when there is no network.
        assertEquals(View.GONE, a.findViewById(R.id.webView).getVisibility());
        assertTrue(tapDialog(a).startsWith(a.getString(R.string.gh_could_not_connect_to_host)));
        // Dismissing the dialog sets RESULT_CODE_NO_INTERNET and finishes the activity.
        assertEquals(WebViewActivity.RESULT_CODE_NO_INTERNET, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void showErrorMsgShowsTheKeysMessage() throws Exception {
        WebViewActivity a = open();
        // The key is mapped to a localized message; an insufficient balance only informs, so the
        // lobby stays open.
        AppHost.page(() -> bridge(a).showErrorMsg("YourBalanceIsInsufficient"));
        assertTrue(tapDialog(a).startsWith("Your balance is insufficient."));
        assertFalse(a.isFinishing());

        // A connection error offers Reconnect, and tapping it makes the activity load
        // javascript:reloadPage() into the page.
        AppHost.page(() -> bridge(a).showErrorMsg("CouldntConnectToHost"));
        assertTrue(tapDialog(a).contains("Reconnect"));
        assertEquals("javascript:reloadPage()", web(a).getLastLoadedUrl());

        // A comma separates the key from a detail: MultiLogin with FROM_WEB gets the from-the-web
        // wording, and tapping its button ends the lobby.
        AppHost.page(() -> bridge(a).showErrorMsg("MultiLogin,FROM_WEB"));
        AppHost.shot(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog"))
                .getDialog().getWindow().getDecorView(), "h5-multilogin-dialog.png");
        assertTrue(tapDialog(a).startsWith("Your account has logged in elsewhere (from the web)."));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anErrorWithACodeShowsTheCodeOnItsOwnLine() throws Exception {
        WebViewActivity a = open();
        AppHost.page(() -> bridge(a).showErrorMsg("HeartBeatDisconnect"));
        // This key's code is shown on its own line after the message, so the flattened text ends
        // with the code, then the button label OK and a trailing separator.
        assertTrue(tapDialog(a).endsWith("server.\ncode:1|OK|"));
    }

    @Test
    public void buttonKeysOutsideTheMapGetNoText() {
        // One entry per comma-separated key: Yes maps to its string, while Maybe and the
        // space-prefixed No are outside the map and get 0.
        assertArrayEquals(new int[]{R.string.gh_yes, 0, 0}, UnityDialogHelper.getButtonTextResArray("Yes,Maybe, No"));
    }

    @Test
    public void soundMemoIsKeptAndWrittenIntoTheNextUrls() throws Exception {
        WebViewActivity a = open();
        // The choice is stored under isSoundOn in the NativeSetting preferences.
        AppHost.page(() -> bridge(a).saveSoundMemo(true));
        assertTrue(app.getSharedPreferences("NativeSetting", 0).getBoolean("isSoundOn", false));

        WebView view = a.findViewById(R.id.webView);
        WebViewClient client = web(a).getWebViewClient();
        // the client loads the rewritten URL itself, so the WebView must not load the original
        assertTrue(client.shouldOverrideUrlLoading(view, HttpConfig.ApiHost + "pl/hall.html?a=1&isSoundOn=false&isShowSoundMemo=true"));
        // The rewritten URL keeps the other parameters, sets isSoundOn from the saved memo and
        // sets isShowSoundMemo to false.
        Uri next = Uri.parse(web(a).getLastLoadedUrl());
        assertEquals("1", next.getQueryParameter("a"));
        assertEquals("false", next.getQueryParameter("isShowSoundMemo"));
        assertEquals("true", next.getQueryParameter("isSoundOn"));
    }

    @Test
    public void aFailedImageWithoutAContentTypeLeavesTheLobbyOpen() {
        WebViewActivity a = open();
        // A 404 for an image whose response has neither a MIME type nor an encoding must not end
        // the activity.
        web(a).getWebViewClient().onReceivedHttpError(a.findViewById(R.id.webView),
                AppHost.request(HttpConfig.ApiHost + "pl/logo.png", false),
                new WebResourceResponse(null, null, 404, "Not Found", null, null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void slotZipIsDownloadedUnzippedAndItsMd5Stored() throws Exception {
        WebViewActivity a = open();
        // The zip path follows the backend layout slot/<type>/<version>/a/<type>.zip.
        String zip = server.baseUrl() + "slot/" + SLOT + "/1.0.3/a/" + SLOT + ".zip";
        // Takes the page's game key, the machine type and the zip URL; progress comes back as
        // javascript:appBridge.goDownloadProgress(type,fraction,key).
        AppHost.page(() -> bridge(a).startDownloadUnity("slot" + SLOT, SLOT, zip));
        // %f formats 1f as 1.000000, and Locale.ENGLISH keeps the decimal point a dot whatever the
        // default locale is.
        String done = String.format(Locale.ENGLISH, "javascript:appBridge.goDownloadProgress(%d,%f,'slot%d')", SLOT, 1f, SLOT);
        // the page may see 1.0 once the zip is in; the unzip's report comes after the MD5 is stored
        AppHost.idleUntil(() -> !GameVersionHelper.getInstance().getSlotMD5(SLOT).isEmpty()
                && done.equals(web(a).getLastLoadedUrl()), 20_000);

        // After unzipping, the bundle file is at its local path and the downloaded zip is gone
        // from the same folder.
        File ans = GameDownloadHelper.getUniteGameDownloadLocalFile(a, SLOT);
        assertTrue(ans.exists());
        assertFalse(new File(ans.getParentFile(), SLOT + ".zip").exists());
        // md5() builds lowercase hex, so the stored MD5 is lowercased before comparing.
        assertEquals(md5(ans), GameVersionHelper.getInstance().getSlotMD5(SLOT).toLowerCase(Locale.ENGLISH));
        String served = new String(Files.readAllBytes(Paths.get("stubs/backend/slot/" + SLOT + "/ScriptVer.txt")), "UTF-8");
        // The kept version is the first line of the served ScriptVer.txt; \R splits on any kind of
        // line break.
        assertEquals(served.split("\\R")[0], GameVersionHelper.getInstance().getSlotVersion(SLOT));

        AppHost.page(() -> bridge(a).startDownloadUnity("none", FISH, server.baseUrl() + "no/such.zip"));
        // A missing zip is reported as progress -1 along with the page's key, here none.
        String failed = String.format(Locale.ENGLISH, "javascript:appBridge.goDownloadProgress(%d,-1,'none')", FISH);
        AppHost.idleUntil(() -> failed.equals(web(a).getLastLoadedUrl()), 20_000);
    }

    @Test
    public void aZipWithAnEmptyVersionFileUnzipsWithNoVersion() throws Exception {
        // Builds a zip with an empty ScriptVer.txt and a one-byte bundle in the slot's download
        // folder, then unzips it through UnzipAgent directly, with no download.
        File dir = GameDownloadHelper.getDownloadFolder(app, SLOT);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "empty.zip")))) {
            zip.putNextEntry(new ZipEntry("ScriptVer.txt"));
            zip.putNextEntry(new ZipEntry(SLOT + ".ans"));
            // Writes the single byte 1 into the bundle entry; the version entry gets no bytes
            // because the next putNextEntry closes it first.
            zip.write(1);
        }
        ZipTransferInfo info = new ZipTransferInfo(2);
        info.setMachineType(SLOT);
        info.setFileName("empty.zip");
        info.setLocalPath(dir.getPath());
        // A one-element array lets the anonymous callback hand the result back; a failure leaves
        // it null, so the wait never gets a value.
        TransferInfo[] done = new TransferInfo[1];
        UnzipAgent.getInstance().execute(app, info, new UnzipAgent.IUnzip() {
            public void unzipSuccess(TransferInfo unzipped) { done[0] = unzipped; }
            public void unzipFail(TransferInfo failed) { }
        });
        AppHost.idleUntil(() -> done[0], 10_000);
        // An empty version file leaves the stored version as the empty string.
        assertEquals("", GameVersionHelper.getInstance().getSlotVersion(SLOT));
    }

    @Test
    public void checkUnityNeedDownloadAnswersPerMachineType() throws Exception {
        // A local bundle for SLOT with abc stored as its MD5 makes SLOT not need a download, while
        // FISH, with no local bundle, does.
        File ans = GameDownloadHelper.getUniteGameDownloadLocalFile(app, SLOT);
        try (FileOutputStream out = new FileOutputStream(ans)) {
            out.write("slot".getBytes("UTF-8"));
        }
        GameVersionHelper.getInstance().setSlotMD5(SLOT, "abc");
        WebViewActivity a = open();
        AppHost.page(() -> bridge(a).checkUntiyNeedDownload(
                "[{\"machineType\":" + SLOT + ",\"amd5\":\"abc\"},{\"machineType\":" + FISH + ",\"amd5\":\"abc\"}]"));
        // Waits up to 10 s for a goReceiverUnityStatus call; the lambda returns null for any other
        // URL, so the wait goes on.
        String status = AppHost.idleUntil(() -> {
            String url = web(a).getLastLoadedUrl();
            return url.startsWith("javascript:appBridge.goReceiverUnityStatus(") ? url : null;
        }, 10_000);
        // Each input object comes back with mType and needDownload appended after its own fields.
        assertTrue(status, status.contains("{\"machineType\":" + SLOT + ",\"amd5\":\"abc\",\"mType\":" + SLOT + ",\"needDownload\":false}"));
        assertTrue(status, status.contains("\"mType\":" + FISH + ",\"needDownload\":true}"));
    }

    @Test
    public void logoutCloseFullViewAndReloadPageEndTheLobby() throws Exception {
        WebViewActivity a = open();
        // With a network, reloadPage keeps the lobby open, while logout ends it with
        // RESULT_CODE_NORMAL_LOGOUT.
        AppHost.page(() -> bridge(a).reloadPage());
        assertFalse(a.isFinishing());
        AppHost.page(() -> bridge(a).logout());
        assertEquals(WebViewActivity.RESULT_CODE_NORMAL_LOGOUT, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        WebViewActivity b = open();
        AppHost.page(() -> bridge(b).closeFullView());
        assertTrue(b.isFinishing());

        // Offline, reloadPage and logout both set RESULT_CODE_NO_INTERNET, and the reload also
        // finishes the activity.
        offline();
        WebViewActivity c = open();
        AppHost.page(() -> bridge(c).reloadPage());
        assertEquals(WebViewActivity.RESULT_CODE_NO_INTERNET, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        WebViewActivity d = open();
        AppHost.page(() -> bridge(d).logout());
        assertEquals(WebViewActivity.RESULT_CODE_NO_INTERNET, shadowOf(d).getResultCode());
    }

    @Test
    public void setOrientationTurnsTheScreen() throws Exception {
        WebViewActivity a = open();
        // The page's integer is applied as the requested orientation, here portrait.
        AppHost.page(() -> bridge(a).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void showAlertShowsANativeAlertThatExitsOnlyOnExit() throws Exception {
        WebViewActivity a = open();
        // An empty second argument gives a plain alert whose positive button only closes it.
        AppHost.page(() -> bridge(a).showAlert("hello", ""));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(a.isFinishing());

        // With exit as the second argument, the positive button also finishes the activity.
        AppHost.page(() -> bridge(a).showAlert("bye", "exit"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateAppVersionDownloadsTheApkThenOffersItsInstall() throws Exception {
        WebViewActivity a = open();
        String apk = server.baseUrl() + "download/app.apk";
        // The first argument is empty; the second is the APK URL that the update dialog, tagged
        // update, downloads.
        AppHost.page(() -> bridge(a).UpdateAppVersion("", apk));
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("update")).getView();
        assertTrue(AppHost.texts(dialog).startsWith(a.getString(R.string.gh_download_app, a.getString(R.string.app_name))));

        // The same action button first starts the download; when the text begins with Download
        // complete., a second tap starts the install.
        dialog.findViewById(R.id.gh_downloadActionButton).performClick();
        AppHost.idleUntil(() -> AppHost.texts(dialog).startsWith("Download complete.|"), 20_000);
        // The APK is expected in the public Downloads folder under the name app.apk, as in the
        // URL.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertTrue(file.length() > 0);

        dialog.findViewById(R.id.gh_downloadActionButton).performClick();
        // The install is an ACTION_VIEW intent with the package-archive MIME type and a file URI,
        // and the activity finishes after starting it.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(file), install.getData());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theReplacedAppClearsTheKeptDownload() {
        // Enqueues a download, marks it successful through the shadow and saves its id as the kept
        // download.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "download/app.apk")));
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        SettingManager.getInstance().saveDownloadID(id);
        // A PACKAGE_REPLACED broadcast for the app's own package makes the receiver clear the
        // saved id.
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:tw.com.obdalio.showgirl")));
        assertFalse(SettingManager.getInstance().hasDownloadID());
        assertEquals(0, shadowOf(manager).getRequestCount()); // the download and its APK removed
    }

    @Test
    public void showGoldFingerTurnsTheEngineeringModeOnAndOff() throws Exception {
        WebViewActivity a = open();
        // showGoldFinger(true) adds one child to the decor view and false removes it, so the count
        // is compared with the count taken before.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int before = decor.getChildCount();
        AppHost.page(() -> bridge(a).showGoldFinger(true));
        assertEquals(before + 1, decor.getChildCount());
        AppHost.page(() -> bridge(a).showGoldFinger(false));
        assertEquals(before, decor.getChildCount());
    }

    @Test
    public void updateLangChangesAndKeepsTheLanguage() throws Exception {
        WebViewActivity a = open();
        // CH selects simplified Chinese, sets the resources' locale language to zh and is kept as
        // the API name; an unknown code such as XX falls back to English.
        AppHost.page(() -> bridge(a).updateLang("CH"));
        assertEquals(LanguageManager.SupportLanguage.SIMPLIFIED_CHINESE, LanguageManager.getInstance().getCurrentLanguage());
        assertEquals("zh", a.getResources().getConfiguration().locale.getLanguage());
        assertEquals("CH", LanguageManager.getInstance().getCurrentLanguageApiName());
        AppHost.page(() -> bridge(a).updateLang("XX"));
        assertEquals(LanguageManager.SupportLanguage.ENGLISH, LanguageManager.getInstance().getCurrentLanguage());
    }
}
