/*
 * Shares plain text to one of two chat apps, identified by package name, after checking that the
 * app is installed. The public shareTo methods query the package manager and show a confirm-only
 * dialog naming the missing app when it is absent. Otherwise they go through share2Comm, which
 * picks the sender by the COMM_ code. Only the COMM_LINE path sends anything, and share2Comm
 * itself skips the install check.
 */
package tw.com.obdalio.external;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelviria.viewlibs.ButtonEntity;
import com.pelviria.viewlibs.CommonDialog;

import java.util.List;

import tw.com.obdalio.showgirl.R;

/**
 * ang ->unity app interface for invoke other external command
 */

public class ExternalApp {
    private final static String PKG_NAME_LINE = "jp.naver.line.android";
    private final static String CLS_NAME_LINE = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    private final static String PKG_NAME_WECHAT = "com.tencent.mm";
    public static final int COMM_LINE = 0;
    public static final int COMM_WECHAT = 1;

    private static void shareText2Line(Context context, String shareText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setClassName makes the intent explicit, opening that package's chat selection screen
        // directly instead of a chooser; if that activity does not exist, startActivity throws
        // ActivityNotFoundException.
        intent.setClassName(PKG_NAME_LINE, CLS_NAME_LINE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(intent);
    }

    public static void shareToLine(Context context, String shareText) {
        if (!checkAppInstalled(context, "LINE", PKG_NAME_LINE)) {
            return;
        }
        ExternalApp.share2Comm(context, COMM_LINE, shareText);
    }

    private static boolean checkAppInstalled(Context context, String appName, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Flag 0 lists installed applications; the loop stops at the first package name equal to
        // packageName.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean find = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                find = true;
                break;
            }
        }
        if (!find) {
            // The app name fills the format argument of the install-prompt string resource.
            showDialog(context, context.getResources().getString(R.string.gamehall_str_install_app, appName));
            return false;
        }
        return true;
    }

    private static void showDialog(Context context, String text) {
        final CommonDialog dialog = CommonDialog.getInstance(text);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setPositiveBtn(new ButtonEntity(0, R.string.dialog_button_confirm), onClickListener);
        // context must be a FragmentActivity because the dialog is shown through its support
        // fragment manager; any other Context fails at this cast.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "Dialog");
    }

    public static void shareToWeChat(Context context, String shareText) {
        if (!checkAppInstalled(context, "WeChat", PKG_NAME_WECHAT)) {
            return;
        }
        ExternalApp.share2Comm(context, COMM_WECHAT, shareText);
    }

    // Sharing to WeChat is not implemented
    private static void shareText2WeChat(Context context, String shareText) {
    }

    public static void share2Comm(Context context, int type, String shareText) {
        switch (type) {
            case COMM_LINE:
                shareText2Line(context, shareText);
                break;
            case COMM_WECHAT:
                shareText2WeChat(context, shareText);
                break;
            // Unknown codes share nothing and show no dialog.
            default:
                break;
        }
    }

    public static void setUnityVersionCode(String ver_code) {
    }
}
