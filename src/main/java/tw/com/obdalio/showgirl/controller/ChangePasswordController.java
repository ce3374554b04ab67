/*
 * Runs the change-password screen. It fills the notice texts, checks the two inputs through
 * DataModel, sends the change request, and reacts to the result with dialogs or by finishing the
 * activity. Every lifecycle call is forwarded to both BroadcastController and DialogController, so
 * dialogs asked for while paused are shown after the next onPostResume. Multi-login, lock,
 * disconnect confirmation and request failure all go through onError, which sets result 1 with the
 * given intent and finishes. The activity is held weakly, but each mActivity.get() call assumes it
 * is still there.
 */
package tw.com.obdalio.showgirl.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviria.ghapimodel.ChangePasswordResponseEntity;
import com.pelviria.ghapimodel.ChangePasswordService;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.utillibs.logger.Logger;
import com.pelviria.viewlibs.ButtonEntity;
import com.pelviria.viewlibs.CommonDialog;
import com.pelviria.viewlibs.JumboToast;

import java.lang.ref.WeakReference;

import tw.com.obdalio.BaseActivity;
import tw.com.obdalio.gameresource.adapter.UserInfoAdapter;
import tw.com.obdalio.gameresource.viewcontroller.BroadcastController;
import tw.com.obdalio.gameresource.viewcontroller.ViewController;
import tw.com.obdalio.showgirl.R;

public class ChangePasswordController implements
        ViewController,
        BroadcastController.Callback,
        WebServiceListener<ChangePasswordResponseEntity>,
        View.OnClickListener {
    private ViewModel viewModel;
    private DataModel mDataModel;
    private BroadcastController mBroadcastController;
    private DialogController mDialogController;
    /**
     * Time of the last accepted submit tap, used to ignore repeated taps within 500 ms.
     */
    private long lastClickTime;
    private WeakReference<BaseActivity> mActivity;
    /**
     * Read from the launching intent. When true, the screen opens with a notice dialog and the
     * back button returns result 1.
     */
    private boolean isFirstTime;

    public ChangePasswordController(BaseActivity activity, ViewModel viewModel) {
        this.mActivity = new WeakReference<>(activity);
        this.mBroadcastController = new BroadcastController(activity, this);
        this.mDialogController = new DialogController();
        this.mDataModel = new DataModel(activity.getResources());
        this.viewModel = viewModel;
    }

    @Override
    public void onCreate() {
        // Lifecycle calls reach the broadcast controller first and the dialog controller second,
        // in every method below.
        mBroadcastController.onCreate();
        mDialogController.onCreate();
        setNotice();
        checkFirstTime();

        viewModel.buttonBack.setOnClickListener(this);
        viewModel.buttonSubmit.setOnClickListener(this);
    }

    private void checkFirstTime() {
        Intent intent = mActivity.get().getIntent();
        // A missing extra counts as false.
        isFirstTime = intent.getBooleanExtra("INTENT_BOOLEAN_IS_FIRST_TIME",false);
        if (isFirstTime) {
            showDialog(mDataModel.getFirstTimeMessage(), false);
        }
    }

    @Override
    public void onStart() {
        mBroadcastController.onStart();
        mDialogController.onStart();
    }

    @Override
    public void onResume() {
        mBroadcastController.onResume();
        mDialogController.onResume();
    }

    @Override
    public void onPostResume() {
        mBroadcastController.onPostResume();
        mDialogController.onPostResume();
    }

    @Override
    public void onPause() {
        mBroadcastController.onPause();
        mDialogController.onPause();
    }

    @Override
    public void onStop() {
        mBroadcastController.onStop();
        mDialogController.onStop();
    }

    @Override
    public void onDestroy() {
        mBroadcastController.onDestroy();
        mDialogController.onDestroy();
    }

    @Override
    public void onNormalStatus() {
        // do nothing here
    }

    @Override
    public void onMultiLogin(final Intent intent, String message) {
        onError(intent);
    }

    @Override
    public void onDisconnect(final Intent intent, String message) {
        // Unlike multi-login and lock, a disconnect only ends the screen after the user confirms
        // the dialog.
        final CommonDialog dialog = CommonDialog.getInstance(mActivity.get().getString(R.string.gh_could_not_connect_to_host));
        dialog.setPositiveBtn(new ButtonEntity(0,R.string.dialog_button_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onError(intent);
            }
        });
        mDialogController.showDialog(mActivity.get(), dialog);
    }

    @Override
    public void onLock(final Intent intent) {
        onError(intent);
    }

    @Override
    public void onSuspend() {
        // do nothing here
    }

    @Override
    public void onUpdateUserInfo(UserInfoAdapter userInfo) {
        // do noting here
    }

    @Override
    public void onCashInOut(String cashInOutMsg) {
        Logger.i(cashInOutMsg);
        JumboToast.showMessage(mActivity.get(), cashInOutMsg);
    }

    @Override
    public void onRequestSuccess(ChangePasswordResponseEntity response) {
        // On a refused change, the loading view is hidden and the server text is shown. On
        // success, the loading view stays up, the dialog finishes the activity when confirmed, and
        // the new password is saved.
        if (!response.isSuccess()) {
            setLoadingView(false);
            showDialog(response.getErrorText(), false);
        } else {
            showDialog(mDataModel.getChangeSuccessMessage(), true);
            recordPassword(mDataModel.getTempPassword());
        }
    }

    @Override
    public void onRequestFailed(WebError error) {
        setLoadingView(false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // A status code of 888 appends the server error-code text to the connection message; any
        // other failure uses the connection message alone.
        if(error.statusCode == 888) {
            bundle.putString("BUNDLE_INTENT_LOGOUT_MESSAGE", String.format("%s%s",mActivity.get().getString(R.string.gh_could_not_connect_to_host),mActivity.get().getString(R.string.gh_server_response_error_code)));
        }else {
            bundle.putString("BUNDLE_INTENT_LOGOUT_MESSAGE", mActivity.get().getString(R.string.gh_could_not_connect_to_host));
        }

        // The failure intent carries both the logout message and a disconnect flag for whoever
        // receives the result.
        bundle.putBoolean("BUNDLE_INTENT_DISCONNECT_BOOLEAN", true);
        intent.putExtras(bundle);

        onError(intent);
    }

    private void recordPassword(String password) {
        LoginManager loginManager = LoginManager.getInstance();
        // The password is only saved when login info is being remembered.
        if (loginManager.isRememberUserInfo()) {
            loginManager.setPassword(password);
        }
    }

    void setLoadingView(boolean isVisible) {
        viewModel.progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showDialog(String message, final boolean needCloseActivity) {
        final CommonDialog dialog = CommonDialog.getInstance(message);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the success dialog finishes the activity; error dialogs just close.
                if (needCloseActivity)
                    mActivity.get().finish();
            }
        };

        dialog.setPositiveBtn(new ButtonEntity(0,R.string.dialog_button_confirm), listener);
        mDialogController.showDialog(mActivity.get(), dialog);
    }

    private void onError(Intent intent) {
        // The receiver is unregistered before finishing, so no further broadcast events reach this
        // controller.
        mBroadcastController.unregisterReceiver();
        mActivity.get().setResult(1, intent);
        mActivity.get().finish();
    }

    private void setNotice() {
        viewModel.notice1.setText(mDataModel.getNotice1());
        viewModel.notice2.setText(mDataModel.getNotice2());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.changePassword_backButton) {
            onBackClick();
        } else if (id == R.id.changePassword_submitButton) {
            // lastClickTime only changes on accepted taps. Taps at 1000, 1300 and 1600 ms: 1300 is
            // ignored, and 1600 is accepted because 600 ms have passed since 1000.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            submitPassword();
        }
    }

    public void onBackClick() {
        // A first-time visit returns result 1. Otherwise no result is set and the activity's
        // default result stands.
        int resultCode = 0;
        if(isFirstTime){
            resultCode = 1;
            mActivity.get().setResult(resultCode);
        }
        mActivity.get().finish();
    }

    private void submitPassword() {
        String password1 = viewModel.password1.getText().toString();
        String password2 = viewModel.password2.getText().toString();

        // Validation and the request both use the trimmed text, so " abc12 " is too short.
        String errorMsg = mDataModel.checkPassword(password1.trim(), password2.trim());
        if (errorMsg == null) {
            setLoadingView(true);
            // The request also sends the trimmed first password; DataModel keeps it for
            // recordPassword.
            mDataModel.requestChangePassword(password1.trim(), this);
        } else {
            showDialog(errorMsg, false);
        }
    }

    public static class ViewModel {
        private EditText password1;
        private EditText password2;
        private TextView notice1;
        private TextView notice2;
        private View buttonBack;
        private View buttonSubmit;
        private View progressView;

        public ViewModel(EditText password1, EditText password2, TextView notice1, TextView notice2,
                         View buttonBack, View buttonSubmit, View progressView) {
            this.password1 = password1;
            this.password2 = password2;
            this.notice1 = notice1;
            this.notice2 = notice2;
            this.buttonBack = buttonBack;
            this.buttonSubmit = buttonSubmit;
            this.progressView = progressView;
        }
    }

    /**
     * Builds the notice and error texts from resources and keeps the last password sent, so a
     * success callback can save it.
     */
    private static class DataModel {
        private Resources mRes;
        private String tempPassword;

        public DataModel(Resources resources) {
            this.mRes = resources;
        }

        public void requestChangePassword(String password, WebServiceListener<ChangePasswordResponseEntity> callback) {
            // Stored before the request starts, so getTempPassword returns it when the response
            // arrives.
            tempPassword = password;
            ChangePasswordService service = new ChangePasswordService(callback, password);
            WebEngine.getInstance().request(service);
        }

        public String getTempPassword() {
            return tempPassword;
        }

        public String getNotice1() {
            return "●" + mRes.getString(R.string.gh_change_password_error_too_short);
        }

        public String getNotice2() {
            return "●" + mRes.getString(R.string.gh_change_password_error_too_weak);
        }

        public String getFirstTimeMessage() {
            return mRes.getString(R.string.gh_change_password_notice);
        }

        /**
         * Returns null when valid, otherwise the first error found. "12345" is too short,
         * "abcdefg" is too weak, and "abc123" with "abc124" does not match. An empty first field
         * gives "need input" only when the second is also empty; otherwise it gives "not same".
         */
        public String checkPassword(String password1, String password2) {
            String errorMsg;
            if (!password1.isEmpty()) {
                if (password1.length() < 6) {
                    errorMsg = mRes.getString(R.string.gh_change_password_error_too_short);
                } else if (password1.length() > 16) {
                    errorMsg = mRes.getString(R.string.gh_change_password_error_too_long);
                } else {
                    // At least one digit and one ASCII letter, in any order, within 6 to 16
                    // characters.
                    if (password1.matches("^(?=.*\\d)(?=.*[a-zA-Z]).{6,16}$")) {
                        if (password2.equals(password1)) {
                            errorMsg = null;
                        } else {
                            errorMsg = mRes.getString(R.string.gh_change_password_error_not_same);
                        }
                    } else {
                        errorMsg = mRes.getString(R.string.gh_change_password_error_too_weak);
                    }
                }
            } else if (password2.isEmpty()) {
                errorMsg = mRes.getString(R.string.gh_change_password_error_need_input);
            } else {
                errorMsg = mRes.getString(R.string.gh_change_password_error_not_same);
            }
            return errorMsg;
        }

        public String getChangeSuccessMessage() {
            return mRes.getString(R.string.gh_change_password_success);
        }

        public String getChangeFailMessage() {
            return mRes.getString(R.string.gh_could_not_connect_to_host);
        }
    }

}
