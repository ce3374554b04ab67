/*
 * Glues the game hall screen to three sub-controllers and a bound keep-alive service. Each
 * lifecycle callback is forwarded to the dialog, service and broadcast controllers, in that order.
 * The service connection stores the binder once bound, and that binder backs the user-info,
 * balance and download calls. Activity results decide when to log out. The activity is held
 * through a weak reference, and the binder stays null until the connection reports it.
 */
package tw.com.obdalio.showgirl.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.TransferAccountWebService;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.utillibs.StringUtil;
import com.pelviria.viewlibs.ButtonEntity;
import com.pelviria.viewlibs.CommonDialog;

import java.lang.ref.WeakReference;

import tw.com.obdalio.gameresource.viewcontroller.BroadcastController;
import tw.com.obdalio.gameresource.viewcontroller.ViewController;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.ChangePasswordActivity;
import tw.com.obdalio.showgirl.activity.WebViewActivity;
import tw.com.obdalio.showgirl.gamelist.GameHallActivity;

public class GameHallController implements ViewController, DialogAvailable {
    private static final int REQ_AG_GAME = 777;
    private static final int REQ_UNITY_ATY = 978;
    private static final int REQ_WEB_GAME = 211;

    /**
     * Weak so this controller does not keep the activity alive; every use calls get() again.
     */
    private WeakReference<GameHallActivity> mContext;
    /**
     * Set only by onServiceConnected; null until the bind completes, and left unchanged on
     * disconnect.
     */
    private KeepAliveService.AliveBinder mBinder;

    private DialogController mDialogController = new DialogController();
    private ServiceController mServiceController;
    private BroadcastController mBroadcastController;

    private ServiceConnection mConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (KeepAliveService.AliveBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mContext.get() != null) {
                // Losing the service ends the screen: the dialog's confirm button finishes the
                // activity.
                showFinishDialog(mContext.get()
                                         .getString(R.string.gh_could_not_connect_to_host));
            }
        }
    };


    public GameHallController(GameHallActivity context, BroadcastController.Callback callback) {
        mBroadcastController = new BroadcastController(context, callback);
        mServiceController = new ServiceController<>(context, KeepAliveService.class);
        // Must run before onStart, because ServiceController binds with whatever connection it
        // holds at that point.
        mServiceController.setConnection(mConnect);
        mContext = new WeakReference<>(context);
    }

    @Override
    public void onCreate() {
        mDialogController.onCreate();
        mServiceController.onCreate();
        mBroadcastController.onCreate();
    }

    @Override
    public void onStart() {
        mDialogController.onStart();
        mServiceController.onStart();
        mBroadcastController.onStart();
    }

    @Override
    public void onResume() {
        mDialogController.onResume();
        mServiceController.onResume();
        mBroadcastController.onResume();
    }

    @Override
    public void onPostResume() {
        mDialogController.onPostResume();
        mServiceController.onPostResume();
        mBroadcastController.onPostResume();
    }

    @Override
    public void onPause() {
        mDialogController.onPause();
        mServiceController.onPause();
        mBroadcastController.onPause();
    }

    @Override
    public void onStop() {
        mDialogController.onStop();
        mServiceController.onStop();
        mBroadcastController.onStop();
    }

    @Override
    public void onDestroy() {
        mDialogController.onDestroy();
        mServiceController.onDestroy();
        mBroadcastController.onDestroy();
    }

    /**
     * Handles the request code first. Then, for any request code, it logs out with the service's
     * last broadcast intent when the service says the hall must close. A result for REQ_UNITY_ATY,
     * for example, falls to default, and only that final check runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_AG_GAME:
                // Any return from this request triggers an account transfer, whatever its result
                // code.
                requestTransfer();
                break;
            case ChangePasswordActivity.REQ_CODE_CHANGE_PASSWORD:
                onChangePwdResult(resultCode, data);
                break;
            case 789:
                // Only result code 7 for request 789 logs out, passing the returned intent on.
                if (resultCode == 7) {
                    mContext.get().logout(data);
                }
                break;
            default:
                break;
        }

        if (mBinder != null && mBinder.isNeedCloseGameHall()) {
            mContext.get().logout(mBinder.getLastBroadcastIntent());
        }
    }

    private void requestTransfer() {
        // Builds the transfer request with argument 0 and passes it to the shared WebEngine
        // instance's request method.
        TransferAccountWebService service = new TransferAccountWebService(0);
        WebEngine.getInstance()
                 .request(service);
    }

    private void onChangePwdResult(int resultCode, Intent data) {
        // A result of 1 logs out with the returned data and then turns off the login manager's
        // disconnect retry; other codes are ignored.
        if (resultCode == 1) {
            mContext.get().logout(data);
            LoginManager.getInstance().setDisconnectRetry(false);
        }
    }

    @Override
    public void showDialog(FragmentActivity activity, DialogFragment dialog) {
        mDialogController.showDialog(activity, dialog);
    }

    private void showFinishDialog(String message) {
        showDialog(message, true);
    }

    /**
     * Builds a one-button dialog whose confirm dismisses it and, when isFinishActivity is true,
     * also finishes the activity; it is shown through mDialogController, like the public
     * showDialog.
     */
    private void showDialog(String message, final boolean isFinishActivity) {
        final CommonDialog dialog = CommonDialog.getInstance(message);
        dialog.setPositiveBtn(new ButtonEntity(0, R.string.dialog_button_confirm),
                              new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {
                                      dialog.dismiss();

                                      if (isFinishActivity) {
                                          mContext.get()
                                                  .finish();
                                      }
                                  }
                              });
        mDialogController.showDialog(mContext.get(), dialog);
    }

    /**
     * Both download calls go straight to the binder, so they need the service to be bound first.
     */
    public void downloadSlot(int slotId) {
        mBinder.downloadSlot(slotId);
    }

    public void initialDownloadFish(int fishId) {
        mBinder.initialDownloadFish(fishId);
    }

    public boolean isUpdateBar() {
        // True only when bound and the last user info has a non-empty balance; with no binder it
        // returns false without touching user info.
        return (mBinder != null) && (!StringUtil.isEmptyString(mBinder.getLastUserInfo()
                                                                      .getBalance()));
    }

    public String getUserInfo() {
        // Serialises the service's last user info to JSON with Gson, or returns null while
        // unbound.
        return mBinder == null
                ? null
                : new Gson().toJson(mBinder.getLastUserInfo());
    }

    public void startWebActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("INTENT_URL", url);
        // Started for result with REQ_UNITY_ATY, so its result reaches onActivityResult with that
        // code.
        activity.startActivityForResult(intent, REQ_UNITY_ATY);
    }

    public static String captureVersion(Context context) {
        return "1.0.0";
    }
}
