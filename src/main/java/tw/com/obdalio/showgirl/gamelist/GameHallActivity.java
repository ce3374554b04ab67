/*
 * Runs the game lobby screen. It reads the game list, keep-alive interval and account flags from
 * the launching intent, shows the first game-list page and starts the keep-alive service.
 * Lifecycle calls, downloads and dialogs are passed to GameHallController, which calls back into
 * this activity to launch games, show toasts and show loading. Page navigation is a stack of page
 * types in GameLayerController, kept in step with the fragment back stack. Back and Home pop one
 * layer, and at the top layer they fall through to a two-tap exit. Flags for suspension, waiting
 * and return from another activity gate game start and dialogs, and a language check on resume,
 * activity result and configuration change reloads the current page and the announcements.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.ghapimodel.GameHallVersionModel;
import com.pelviria.ghapimodel.GameListEntity;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.RequestAnnounceWebService;
import com.pelviria.ghapimodel.model.AnnounceEntity;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.utillibs.StringUtil;
import com.pelviria.utillibs.logger.Logger;
import com.pelviria.utillibs.screen.FullScreenBugWorkaround;
import com.pelviria.viewlibs.ButtonEntity;
import com.pelviria.viewlibs.CommonDialog;
import com.pelviria.viewlibs.JumboToast;
import com.unity3d.player.UnityPlayerActivity;
import tw.com.obdalio.gameresource.controller.ScoreboardController;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import tw.com.obdalio.external.MPSGameApp;
import tw.com.obdalio.external.UnityGameApp;
import tw.com.obdalio.gameresource.adapter.UserInfoAdapter;
import tw.com.obdalio.gameresource.adapter.UserInfoPlusEntity;
import tw.com.obdalio.gameresource.logger.LogActivity;
import tw.com.obdalio.gameresource.viewcontroller.BroadcastController;
import tw.com.obdalio.manager.GoogleAnalyticsManager;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.activity.ChangePasswordActivity;
import tw.com.obdalio.showgirl.controller.GameHallController;
import tw.com.obdalio.showgirl.controller.SelectLanguageDialog;
import tw.com.obdalio.showgirl.setting.SettingDialogFragment;
import tw.com.obdalio.showgirl.setting.SettingOptionConverter;
import tw.com.obdalio.sports.SportFragment;

public class GameHallActivity extends LogActivity implements GameListEntranceFragment.GameHallToggle, SettingDialogFragment.SettingToggle, BroadcastController.Callback, SelectLanguageDialog.ISelectLanguage {

    /**
     * Tag used by the Log.d calls in the download and game-start paths.
     */
    final String TAG = GameHallActivity.class.getSimpleName();

    public static final String INTENT_ENTITY_GAME_LIST = "INTENT_GAME_LIST";
    public static final String INTENT_NEED_CHANGE_PASSWORD = "INTENT_NEED_CHANGE_PASSWORD";
    public static final String INTENT_PHONEBETUSER = "INTENT_PHONEBETUSER";
    /**
     * Request code for the Unity game screen; its result comes back through onActivityResult,
     * which passes every request code on to the controller.
     */
    private static final int REQ_UNITY_ATY = 978;
    public static final String INTENT_KEEPALIVEREQUESTINTERVAL = "INTENT_KEEPALIVEREQUESTINTERVAL";
    public static final String INTENT_SETTING_OPTIONS = "INTENT_SETTING_OPTIONS";

    private GameHallController mController;

    private GameHallBarViewController mBarViewController;

    /**
     * Game list from the intent; reused each time a GameListPageFragment is built in putGameList,
     * enterGameDir and resetView.
     */
    private GameListEntity mListEntity;
    /**
     * Stays null until the first non-null announce response arrives; while it is null, each window
     * focus change sends a new announce request.
     */
    private AnnounceHandler mAnnounceHandler;
    private View mAnnounceView;
    /**
     * Created in initVars; it runs the delayed resets for the exit prompt and the wait flag, and
     * its callback uses a message's what as the announce index.
     */
    private Handler mHandler;

    private View mFakeToastView;

    private View versionView;

    /**
     * Set by onSuspend and cleared by onNormalStatus; preStartGameCheck refuses to start a game
     * while it is true.
     */
    private boolean isUserBeSuspend;

    private boolean isWaitForService, isNeedChangePassword, isPhoneBetUser; // 等待從後台Service連線回來,按任何按鈕都無效.

    /**
     * Set true in onActivityResult, which runs before the following resume, and cleared at the end
     * of onPostResume. During that one resume, checkLogin and checkDisconnect skip their dialogs.
     */
    private boolean isBackFromActivity; // onActivityResult執行過

    /**
     * True only during the 2000 ms window after the first exit request; a second request inside
     * the window closes the lobby.
     */
    private boolean isTapExit;

    /**
     * Built in initVars only when the intent values pass checkIntentValueFail.
     */
    private GameLayerController mLayerController;
    /**
     * Language recorded at creation and at each pause; checkLanguage compares it with the
     * manager's current language to spot a change made on another screen.
     */
    private LanguageManager.SupportLanguage mCurrentLanguage;
    /**
     * Taken from the latest user info and passed to the settings dialog; null until updateUserInfo
     * has run.
     */
    private String servicePhone;

    private void keepScreen(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on the login manager's disconnect retry before any other setup.
        LoginManager.getInstance().setDisconnectRetry(true);

        GoogleAnalyticsManager.getInstance().showScreen(this.getClass().getName());

        // Applies the stored language to this activity before setContentView, so the layout
        // inflated next is built under it.
        LanguageManager.getInstance().changeLanguage(LanguageManager.getInstance().getCurrentLanguage(), this);
        mCurrentLanguage = LanguageManager.getInstance().getCurrentLanguage();
        setContentView(R.layout.gamehall_main_activity);

        // The controller must exist before initVars, because the intent-failure path there shows
        // its dialog through mController.
        mController = new GameHallController(this, this);

        keepScreen();
        // initVars reads isPhoneBetUser from the intent, so it must run before initScoreBar, which
        // uses that flag.
        initVars();
        initScoreBar();
        initVersion();

        FullScreenBugWorkaround.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 隱藏Soft Input(虛擬鍵盤)且鍵盤出現時會調整大小

        // Runs after initVars, because the change-password flag comes from the intent read there.
        checkChangePassword();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes fire on both gain and loss. Once an announce handler exists no more
        // requests are sent, and a failed request leaves it null, so the next focus change tries
        // again.
        if (mAnnounceHandler != null) {
            return;
        }

        requestAnnounce();
    }

    private void checkChangePassword(){
        if(isNeedChangePassword){
            // Opens the password screen marked as the first-time change; its result reaches the
            // controller through onActivityResult.
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra(ChangePasswordActivity.INTENT_BOOLEAN_IS_FIRST_TIME, true);
            startActivityForResult(intent, ChangePasswordActivity.REQ_CODE_CHANGE_PASSWORD);
        }
    }

    private void initVersion(){
        versionView = findViewById(R.id.gameHallMainActivity_versionText);
        ((TextView)versionView).setText(GameHallController.captureVersion(GameHallActivity.this));
    }

    private void initScoreBar() {
        mBarViewController = new GameHallBarViewController(this, findViewById(android.R.id.content), R.id.gameHallMainActivity_scoreBoard);
        mBarViewController.setScoreboardListener(new ScoreboardController.ScoreboardListener() {
            @Override
            public void onClickSetting(View v) {
                // Both bar buttons do nothing while the loading overlay is visible.
                if(isLoading()){
                    return;
                }
                SettingDialogFragment.getInstance(servicePhone).show(getFragmentManager(), "Setting");
            }

            @Override
            public void onClickHome(View v) {

                if(isLoading()){
                    return;
                }

                // Pops one navigation layer. At the top layer the type stack is empty and pop
                // throws, and that exception is the signal to run the exit check.
                try{
                    mLayerController.exitGameDir();
                }catch (EmptyStackException e){
                    checkExit();
                }

            }

        });
        // Phone-bet users get the bar without the credit display.
        mBarViewController.setCreditVisibility(!isPhoneBetUser);
    }

    /**
     * Two-tap exit. The first call shows the prompt and schedules a reset after 2000 ms; a second
     * call before the reset finishes and logs out. Taps at 0 ms and 1500 ms exit; taps at 0 ms and
     * 2500 ms show the prompt twice.
     */
    private void checkExit(){
        if(isTapExit){
            finish();
            LoginManager.getInstance().logout();        // 登出
        }else{
            isTapExit = true;
            showFakeToastView(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTapExit = false;
                    showFakeToastView(false);
                }
            }, 2000);
        }
    }

    private void showFakeToastView(boolean isAskingExit){
        if(mFakeToastView != null){
            // The prompt text is set again on each call, so it follows the current language.
            mFakeToastView.setVisibility(isAskingExit? View.VISIBLE : View.GONE);
            ((TextView)mFakeToastView).setText(R.string.gamehall_ask_exit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mController.onResume();

        // Starts the delay that clears the wait flag, if it is set.
        pauseClickEvent();

        // Picks up a language changed on another screen while this one was paused.
        checkLanguage();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        mController.onPostResume();

        // Must run before the flag is cleared below, so a resume that follows an activity result
        // does not show the connection-lost dialog.
        checkLogin();

        isBackFromActivity = false;
    }

    /**
     * Reloads when either the configuration locale or the language saved at the last pause differs
     * from the manager's current one. mCurrentLanguage is updated first because changeLanguage
     * calls back here through onConfigurationChanged, and the nested call then sees the saved
     * language already updated.
     */
    private void checkLanguage(){
        LanguageManager.SupportLanguage lang = LanguageManager.getInstance().getCurrentLanguage();
        if(!LanguageManager.getInstance().isLanguageSame(getResources().getConfiguration().locale)
                || !LanguageManager.getInstance().isLanguageSame(mCurrentLanguage.getLocale())){
            mCurrentLanguage = LanguageManager.getInstance().getCurrentLanguage();
            changeLanguage(lang);
        }
    }

    private void pauseClickEvent(){
        // When the flag is set, it is cleared 3000 ms later on the main handler, and
        // preStartGameCheck blocks game start until then.
        if(isWaitForService){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWaitForService = false;
                }
            },3000);
        }
    }

    /**
     * Returns the login state. When logged out, it shows a dialog that closes the lobby, unless
     * this resume follows an activity result.
     */
    private boolean checkLogin(){

        if(!LoginManager.getInstance().isLogin()){
            if(!isBackFromActivity){
                showFinishDialog(getString(R.string.gh_could_not_connect_to_host));
            }
            return false;
        }
        return true;

    }


    @Override
    protected void onPause() {
        super.onPause();

        mController.onPause();

        // Records the language in use as the screen leaves, so a change made elsewhere is noticed
        // on the next resume.
        mCurrentLanguage = LanguageManager.getInstance().getCurrentLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mController.onStart();

        enableGoldFinger();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onOpenGoldFinger() {
        enableGoldFinger();
    }

    @Override
    protected void onDestroy() {

        // The controller is torn down before the superclass destroy.
        mController.onDestroy();

        super.onDestroy();
    }


    /**
     * Back uses the same layer pop and two-tap exit as the Home button, and it is ignored while
     * loading.
     */
    @Override
    public void onBackPressed() {
        if(isLoading()){
            return;
        }

        try{
            mLayerController.exitGameDir();

        }catch (EmptyStackException e){
            checkExit();

        }
    }

    /**
     * The loading overlay's visibility is the single busy signal that Back, Home and Settings
     * check.
     */
    private boolean isLoading(){
       return findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult requestCode = " + requestCode + ", resultCode= " + resultCode
                                                                                    +", and has "+  ((data == null) ? "no data" : "data.") );

        //check language to refresh
        checkLanguage();

        // 隱藏Loading
        showLoading(false);

        // Set before the controller handles the result, so that the following onPostResume and any
        // logout path skip their dialogs.
        isBackFromActivity = true;

        mController.onActivityResult(requestCode, resultCode, data);

        // Rebuilds user info from the controller's JSON string with Gson. The bar balance is
        // always reset and is refilled only when the controller reports that an update is needed.
        UserInfoPlusEntity userInfo = new Gson().fromJson(mController.getUserInfo(), UserInfoPlusEntity.class);
        makeAmountBoardBuried(mController.isUpdateBar(), userInfo);
    }

    private void makeAmountBoardBuried(boolean needToUpdate, UserInfoAdapter userInfo){
        mBarViewController.resetBalance();

        if(needToUpdate){
            updateUserInfo(userInfo);
        }
    }

    /**
     * Requests announcements in the announce language of the current setting. Success replaces the
     * announce handler; failures are ignored. changeLanguage calls this again so the text follows
     * a new language.
     */
    private void requestAnnounce(){
        RequestAnnounceWebService.AnnounceLanguageType type = LanguageManager.getInstance().getAnnounceLanguageType();
        RequestAnnounceWebService service = new RequestAnnounceWebService(new WebServiceListener<AnnounceEntity>() {
            @Override
            public void onRequestSuccess(AnnounceEntity entity) {
                // A null entity leaves the handler as it was, so a focus change can retry.
                if (entity == null) {
                    return;
                }
                Logger.i(entity.getSourceAnnounces());
                mAnnounceHandler = new AnnounceHandler((TextView)mAnnounceView, entity.getAnnounceArray());
            }

            @Override
            public void onRequestFailed(WebError error) {
            }
        },type);

        WebEngine.getInstance().request(service);
    }

    private void initVars() {
        mAnnounceView = findViewById(R.id.gameHallMainActivity_announceTextView);
        // The callback returns true only while no announce handler exists. Otherwise it uses
        // msg.what as the index into the handler's array, which holds one combined string at index
        // 0.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mAnnounceHandler != null) {
                    mAnnounceHandler.setAnnounceToTextView(msg.what);
                }
                return mAnnounceHandler == null;
            }
        });

        mFakeToastView = findViewById(R.id.customToast_msgTextView);

        Intent i = getIntent();
        mListEntity = (GameListEntity) i.getSerializableExtra(INTENT_ENTITY_GAME_LIST);

        // Both flags default to false when the extra is absent.
        isNeedChangePassword = i.getBooleanExtra(INTENT_NEED_CHANGE_PASSWORD, false);
        isPhoneBetUser = i.getBooleanExtra(INTENT_PHONEBETUSER, false);

        // Settings are saved only when the extra is present.
        saveSettingOptions(i.getStringArrayExtra(INTENT_SETTING_OPTIONS));
        // An absent interval extra gives 0, and checkIntentValueFail treats 0 as a failed start.
        KeepAliveService.keepAliveRequestInterval = i.getIntExtra(INTENT_KEEPALIVEREQUESTINTERVAL, 0);

        // On failure, a dialog that closes the lobby on confirm is shown, and the game list, layer
        // controller and keep-alive service are not set up.
        if(checkIntentValueFail()){
            showDialog(getString(R.string.dialog_message_connection_error), true);
        }else{
            // The version helper is initialised before its version model is set.
            GameVersionHelper.getInstance().init(getApplication());

            GameHallVersionModel gameVersionModel = new GameHallVersionModel();
            gameVersionModel.setGameScriptList(mListEntity);
            GameVersionHelper.getInstance().setVersionModel(gameVersionModel);

            mLayerController = new GameLayerController();

            putGameList();
            startKeepAliveService();
        }
    }

    /**
     * Fails when the keep-alive interval is 0, or when the game list or its slot game list is
     * missing.
     */
    private boolean checkIntentValueFail(){
        if(KeepAliveService.keepAliveRequestInterval == 0 ||
                (mListEntity == null || mListEntity.getSlotGameList() == null)){
            return true;
        }
        return false;
    }

    /**
     * The first page is Topic. It is tagged with its type name so lookups by the current page type
     * find it, and it is not on the back stack, so it is the bottom layer.
     */
    private void putGameList(){
        GameHallPageAdapterFactory.PageType type = GameHallPageAdapterFactory.PageType.Topic;
        mLayerController.setCurrentPageType(type);
        GameListPageFragment fragment = GameListPageFragment.getInstance(mListEntity, type);
        getSupportFragmentManager().beginTransaction().replace(R.id.gameHallMainActivity_gameListLayout, fragment, type.name()).commit();
    }

    private void startKeepAliveService(){
        Intent i = new Intent(this, KeepAliveService.class);
        i.setAction("ACTION_START_KEEP_ALIVE");
        startService(i);
    }

    private void updateUserInfo(UserInfoAdapter userEntity){
        // An empty display name keeps the name already on the bar.
        if (!StringUtil.isEmptyString(userEntity.getDisplayUserName())){
            mBarViewController.updateUserDisplayID(userEntity.getDisplayUserName());
        }

        mBarViewController.updateBalance(userEntity.getBalance(),false);

        servicePhone = userEntity.getServicePhone();
    }

    /**
     * Logs out and returns RESULT_OK with the received intent to the caller before closing.
     */
    @Override
    public void onMultiLogin(Intent intent, String msg) {
        Logger.i(msg);
        LoginManager.getInstance().logout();        // 登出
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDisconnect(Intent intent, String message) {
        LoginManager.getInstance().logout();
        showFinishDialog(message);
    }

    @Override
    public void onLock(Intent intent) {
        finish();
    }

    @Override
    public void onSuspend() {
        isUserBeSuspend = true;
    }

    @Override
    public void onNormalStatus() {
        isUserBeSuspend = false;
    }

    @Override
    public void onCashInOut(String msg) {
        Logger.i(msg);
        JumboToast.showMessage(this,msg);
    }

    @Override
    public void onUpdateUserInfo(UserInfoAdapter userEntity) {
        updateUserInfo(userEntity);
    }

    @Override
    public void enterSubGameList(List<GameEntity> games, GameHallPageAdapterFactory.PageType currentPageType) {
        mLayerController.enterGameDir(currentPageType);
    }

    /**
     * Moves the current page fragment to the game's page first, then skips starting a new download
     * if one for this game is already running. The cast expects the fragment tagged with the
     * current page type to be a GameListPageFragment.
     */
    private void downloadSlot(int gameId){
        Log.d(TAG, "downloadSlot IS "+gameId);
        ((GameListPageFragment)getSupportFragmentManager().findFragmentByTag(mLayerController.getCurrentPageType().name())).goToGamePage(gameId);
        if (GameDownloadHelper.isDownloadingSlot(this,gameId)){
            return;
        }
        mController.downloadSlot(gameId);
    }

    /**
     * Confirm-only dialog shown through the controller; when isFinishActivity is true, confirming
     * also closes the lobby.
     */
    private void showDialog(String msg, final boolean isFinishActivity) {
        final CommonDialog dialog = CommonDialog.getInstance(msg);
        dialog.setPositiveBtn(new ButtonEntity(0, R.string.dialog_button_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(isFinishActivity){
                    finish();
                }
            }
        });

        mController.showDialog(this, dialog);
    }

    @Override
    public void startDownloadFish(int downloadGameId) {
        Log.d(TAG,"startDownloadFish");
        if(!UnityGameApp.isGameDownloaded(this,downloadGameId)){
            mController.initialDownloadFish(downloadGameId);
        }
    }

    @Override
    public void startBaccaratGame(String gameCode) {
        // The game id passed is 37 for the "mz" project flavor and 38 for any other, with the
        // current language name and mute setting.
        MPSGameApp.launchActivity(this,
                SettingManager.getInstance().getProjectFlavor().equals("mz") ? 37:38,
                gameCode,
                LanguageManager.getInstance().getCurrentLanguageName(),
                SettingManager.getInstance().isMute());
    }

    @Override
    public void startBaccarat3In1Game(int gameId, String gameCode) {
        MPSGameApp.launchActivity(this,
                gameId,
                gameCode,
                LanguageManager.getInstance().getCurrentLanguageName(),
                SettingManager.getInstance().isMute());
    }

    @Override
    public void showToast(@StringRes int stringRes) {
        JumboToast.showMessage(this, getString(stringRes));
    }

    @Override
    public void showToast(String msg) {
        JumboToast.showMessage(this, msg);
    }

    @Override
    public void showErrorDialog(@StringRes int stringRes) {
        showDialog(getString(stringRes), false);
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            showLoadingView();
        } else {
            hiddenLoadingView();
        }
    }

    /**
     * When the game is not installed, this starts the slot download path, hides the loading
     * overlay and returns false so the caller does not open the Unity screen.
     */
    @Override
    public boolean checkGameDownloaded(int slotId) {
        Log.d(TAG,"checkGameDownloaded "+slotId);

        if(!UnityGameApp.isGameDownloaded(this,slotId)){
            downloadSlot(slotId);
            showLoading(false);
            //Skip Unity activity
            return false;
        }

        return true;
    }

    /**
     * Checks run in order: suspension shows its own dialog, a lost login may show the closing
     * dialog, and the wait flag refuses silently.
     */
    @Override
    public boolean preStartGameCheck() {

        if(isUserBeSuspend){
            showDialog(getString(R.string.dialog_message_suspended), false);
            return false;
        }

        if (!checkLogin()) {
            return false;
        }

        if (isWaitForService) {
            return false;
        }


        return true;
    }

    @Override
    public void startUnityGame(int slotId, String hostBlocks) {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        // Slot id and host blocks reach the Unity screen as intent extras.
        intent.putExtra("INTENT_INT_SLOT_ID", slotId);
        intent.putExtra("INTENT_STRING_HOST_BLOCKS", hostBlocks);
        startActivityForResult(intent, REQ_UNITY_ATY);
    }

    @Override
    public void startWebViewGame() {
        // The sport page opens as a new Sport layer, using the current language, API host and
        // session id.
        SportFragment fragVideo = SportFragment.getInstance(LanguageManager.getInstance().getCurrentLanguageApiName(), HttpConfig.ApiHost, HttpConfig.SessionId);
        mLayerController.openFragment(GameHallPageAdapterFactory.PageType.Sport, fragVideo);
    }

    @Override
    public void startWebViewActivity(String loadLink) {
        mController.startWebActivity(this, loadLink);
    }

    @Override
    public void startAgGame(String url) {
        MPSGameApp.launchActivity(this,
                url );
    }

    private void hiddenLoadingView(){
        View loadingView = findViewById(R.id.loading_layout);
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadingView(){
        View loadingView = findViewById(R.id.loading_layout);
        if(loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeLanguage(LanguageManager.SupportLanguage lang) {

        // The manager's changeLanguage returns a configuration that is passed to
        // onConfigurationChanged, which re-checks the language and hides the navigation bar. After
        // that, the page and announcements are rebuilt.
        onConfigurationChanged(LanguageManager.getInstance().changeLanguage(lang,this) );

        // 重置UI
        resetView();

        // 重新要求公告
        requestAnnounce();
    }

    @Override
    public void logout(Intent intent) {
        LoginManager.getInstance().logout();    // 登出
        // A multi-login logout closes at once with the result already set. Any other case goes to
        // the disconnect handling.
        if(checkMultiLogin(intent)){
            finish();
            return;
        }
        // 断开连接处理
        checkDisconnect(intent);

    }

    @Override
    public void openOptionFragment(Fragment fragment) {
        // An open Report layer is popped first so two Report layers are never stacked. The version
        // label is hidden while Report shows, and exitGameDir brings it back.
        if(mLayerController.getCurrentPageType() == GameHallPageAdapterFactory.PageType.Report){
            mLayerController.exitGameDir();
        }
        versionView.setVisibility(View.GONE);
        mLayerController.openFragment(GameHallPageAdapterFactory.PageType.Report, fragment);
    }

    @Override
    public void setTBSBarUpdate(boolean isUpdate) {
        mBarViewController.setIsUpdateSportBalance(isUpdate);
    }

    @Override
    public void setShowAnnounce(boolean isShow) {
        mAnnounceView.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    @Override
    public void openLanguageDialog(SettingOptionConverter.OptionParamProvider provider) {
        SelectLanguageDialog dialog = SelectLanguageDialog.getInstance();
        dialog.setParamProvider(provider);
        mController.showDialog(this, dialog);
    }

    private void checkDisconnect(Intent intent){
        // A null intent closes the lobby at once.
        if(intent == null){
            finish();
            return;
        }

        Bundle extras = intent.getExtras();

        // Shows the logout message with a closing dialog only when the disconnect flag is true and
        // this is not a return from another activity; otherwise it closes at once.
        if(extras != null && extras.getBoolean("BUNDLE_INTENT_DISCONNECT_BOOLEAN") && !isBackFromActivity){
            showDialog(extras.getString("BUNDLE_INTENT_LOGOUT_MESSAGE"), true);
        }else{
            finish();
        }
    }

    /**
     * Returns true and sets RESULT_OK with the intent only when the status extra equals
     * "STATUS_MULTI_LOGIN"; a null intent or missing extras return false.
     */
    private boolean checkMultiLogin(Intent intent){
        if(intent == null || intent.getExtras() == null){
            return false;
        }

        Bundle extras = intent.getExtras();
        Logger.i(extras.getString("BUNDLE_INTENT_LOGOUT_MESSAGE"));
        if("STATUS_MULTI_LOGIN".equals(extras.getString("BUNDLE_INTENT_STATUS", null))){
            setResult(Activity.RESULT_OK, intent);
            return true;
        }
        return false;
    }

    private void saveSettingOptions(String[] values){
        if(values != null){
            SettingManager.getInstance().saveOptionItems(values);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        checkLanguage();
        // Every configuration change also re-checks the language and hides the navigation bar.
        hideNavigationBar();
    }

    /**
     * Rebuilds the current page in the new language. If a fragment tagged with the current page
     * type exists, a detach and attach recreates its view. Otherwise the top back-stack entry is
     * popped and a new game-list page for that type is pushed. commitAllowingStateLoss lets the
     * detach and attach run even after state is saved.
     */
    private void resetView(){

        mBarViewController.resetView();

        GameHallPageAdapterFactory.PageType currentPage = mLayerController.getCurrentPageType();

        Fragment currentFragment =getSupportFragmentManager().findFragmentByTag(currentPage.name());
        if(currentFragment == null){
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gameHallMainActivity_gameListLayout,
                            GameListPageFragment.getInstance(mListEntity, currentPage), currentPage.name())
                    .addToBackStack(null)
                    .commit();
        }else{
            getSupportFragmentManager().beginTransaction()
                    .detach(currentFragment)
                    .attach(currentFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void showFinishDialog(String msg){
        showDialog(msg, true);
    }


    /**
     * Holds the announcement text as one array of combined strings built from the fetched list.
     */
    private static class AnnounceHandler {

        private TextView mAnnounceTextView;
        private String[] mAnnounceArray;

        protected AnnounceHandler(TextView view, String[] announces) {
            mAnnounceTextView = view;
            mAnnounceArray = combineAnnounceArray(announces);
            // The combined array always has one element, so index 0 is the whole announcement
            // text.
            mAnnounceTextView.setText(mAnnounceArray[0]);
        }


        /**
         * Puts a block of spaces about one view-width wide before each announcement. With a 300 px
         * view and a 5 px space, each announcement gets 60 leading spaces; a view not yet laid out
         * (width 0) gets 15.
         */
        private String[] combineAnnounceArray(String[] announces) {
            StringBuilder builder = new StringBuilder();
            int viewSpaceWidth = calculateViewSpaceWidth();
            String space = String.format("%" + (viewSpaceWidth == 0 ? 15 : viewSpaceWidth) + "s", " ");
            for (String announce : announces) {
                builder.append(space);
                builder.append(announce);
            }

            String[] dst = new String[1];
            dst[0] = builder.toString();
            return dst;
        }

        private int calculateViewSpaceWidth() {
            TextPaint textPaint = mAnnounceTextView.getPaint();

            float spaceWidth = textPaint.measureText(" ");

            // The view width divided by the width of one space, truncated to an int.
            return (int) (mAnnounceTextView.getWidth() / spaceWidth);
        }

        public void setAnnounceToTextView(int position) {
            mAnnounceTextView.setText(mAnnounceArray[position]);
        }
    }


    /**
     * Layer stack
     */
    private class GameLayerController{

        /**
         * Page types of the layers below the current one; each push matches one back-stack entry
         * added by enterGameDir or openFragment.
         */
        private Stack<GameHallPageAdapterFactory.PageType> mTypeStack = new Stack<>();

        private GameHallPageAdapterFactory.PageType mCurrentPageType;

        public GameLayerController(){
        }

        /**
         * Pushes the current type and shows a new game-list page for the given type as a
         * back-stack entry tagged with the type name.
         */
        public void enterGameDir(GameHallPageAdapterFactory.PageType executeType){

            mTypeStack.push(mCurrentPageType);

            mCurrentPageType = executeType;

            GameListPageFragment fragment = GameListPageFragment.getInstance(mListEntity, mCurrentPageType);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gameHallMainActivity_gameListLayout, fragment, executeType.name())
                    .addToBackStack(null)
                    .commit();

        }

        /**
         * Works like enterGameDir but shows the given fragment, with a slide animation.
         */
        public void openFragment(GameHallPageAdapterFactory.PageType executeType, Fragment fragment){
            mTypeStack.push(mCurrentPageType);
            mCurrentPageType = executeType;

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
                    .replace(R.id.gameHallMainActivity_gameListLayout, fragment, executeType.name())
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * Restores the version label when leaving Report. If the stack is empty, pop throws before
         * the fragment back stack is touched, so the screen stays the same and callers treat it as
         * the top layer.
         */
        public void exitGameDir() throws EmptyStackException{
            if(mCurrentPageType == GameHallPageAdapterFactory.PageType.Report){
                versionView.setVisibility(View.VISIBLE);
            }
            mCurrentPageType = mTypeStack.pop(); // may throw EmptyStackException
            getSupportFragmentManager().popBackStack();
        }


        public GameHallPageAdapterFactory.PageType getCurrentPageType() {
            return mCurrentPageType;
        }

        /**
         * Sets the type without a push; putGameList uses it for the bottom layer.
         */
        public void setCurrentPageType(GameHallPageAdapterFactory.PageType currentPageType) {
            this.mCurrentPageType = currentPageType;
        }
    }



}
