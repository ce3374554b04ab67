/*
 * Base full-screen activity that binds to a game service and copies the launch settings into the
 * game's config. onCreate sets the window flags, lets the subclass build its fragments and then
 * takes its listener. connectService binds with BIND_AUTO_CREATE, and when the binder arrives
 * onGameInitial runs, the GameSetting extra is copied into the GameConfig, the language is applied
 * and onGameServiceConnected runs. onResume and configuration changes reapply immersive mode and
 * the locale, and onDestroy unbinds.
 */
package tw.com.obdalio.gamecore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

/**
 * T is the binder type the bound service returns; onServiceConnected casts the IBinder to it
 * unchecked.
 */
public abstract class GameActivity<T extends GameServiceBinder> extends Activity {

    public static final String LAN_ZH = "zh";
    private T gameServiceBinder;

    /**
     * Remember to setup return {@link GameTicket} with {@link #setupSetting()}
     */
    private GameTicket gameTicket;
    private GameActivityListener gameActivityListener;
    /**
     * Holds bindService's result and is cleared on unbind, so disconnectService only unbinds a
     * connection that was made.
     */
    private boolean isBound;

    private void setupFullScreen() {
        // requestWindowFeature must run before content is set, which is why setupFullScreen comes
        // first in onCreate, ahead of iniFragment.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void enableHardwareAccelerated() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideNavigation() {
        // The immersive flags exist from KITKAT on; older devices keep the navigation bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        final int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        findViewById(android.R.id.content).setSystemUiVisibility(flag);
    }

    private void keepScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreen();
        keepScreen();
        enableHardwareAccelerated();
        // getGameActivityListener is called after iniFragment, so the listener field is still null
        // while the fragments are built.
        iniFragment();
        gameActivityListener = getGameActivityListener();
    }

    private void setupSetting() {
        // GameLauncher and MPSGameDivider both put the setting under the same "game_setting" key
        // string.
        GameSetting gameSetting = (GameSetting) getIntent().getExtras().get(GameLauncher.KEY_SETTING);
        if (gameSetting == null) {
            throw new NullPointerException("Failed game setting");
        }
        gameTicket = gameSetting.getTicketInfo();
        String account = gameSetting.getAccount();
        // The stored password is built from the ticket's session IDs, not taken from a field of
        // the setting.
        String password = parsePassword(gameSetting);
        List<String> sessionIdList = gameTicket.getSessionIDs();
        String language = gameSetting.getLanguage();
        boolean isMute = gameSetting.isMute();

        getGameConfig().setAccount(account);
        getGameConfig().setPassword(password);
        getGameConfig().setSessionIdList(sessionIdList);
        getGameConfig().setLanguage(language);
        getGameConfig().setIsMute(isMute);
    }

    /**
     * Appends each session ID followed by ';', so ["a", "b"] gives "a;b;" and an empty list gives
     * "".
     */
    private String parsePassword(GameSetting gameSetting) {
        List<String> sessionIdList = gameSetting.getTicketInfo().getSessionIDs();
        StringBuffer password = new StringBuffer();
        for (String sessionId : sessionIdList) {
            password.append(sessionId + ";");
        }
        return password.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigation();
        checkLanguage();
    }

    /**
     * Forces the resource locale to the stored language; when none is stored, the current system
     * locale's language, e.g. "en", is stored first.
     */
    private void checkLanguage() {
        // A subclass may return null before its config exists; the locale is then left unchanged.
        if (getGameConfig() == null) {
            return;
        }
        Resources res = getResources();
        android.content.res.Configuration config = res.getConfiguration();
        // On first run the current locale's language is stored, so later calls keep using it.
        if (getGameConfig().getLanguage() == null) {
            getGameConfig().setLanguage(config.locale.getLanguage());
        }

        // Text use "zh" instead "zh_TW"
        if (getGameConfig().getLanguage().contains(LAN_ZH)) {
            getGameConfig().setLanguage(LAN_ZH);
        }
        // updateConfiguration changes this activity's Resources, so later string lookups use the
        // chosen language.
        config.locale = new Locale(getGameConfig().getLanguage());
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    protected abstract GameConfig getGameConfig();

    /**
     * Initial the fragment layout with this method
     */
    protected abstract void iniFragment();

    /**
     * Callbacks run on the main thread. onGameInitial comes before setupSetting so the subclass
     * can prepare first, and checkLanguage follows setupSetting so the language from the setting
     * is applied.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gameServiceBinder = (T) service;
            gameActivityListener.onGameInitial();
            setupSetting();
            checkLanguage();
            gameActivityListener.onGameServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    protected void connectService(Class cls) {
        Intent service = new Intent(this, cls);
        // bindService returns false when the service cannot be bound; isBound records that so
        // disconnectService skips unbinding.
        isBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    protected void disconnectService() {
        // Skips when never bound or already unbound, since unbindService throws for a
        // connection that is not bound.
        if (!isBound) {
            return;
        }
        isBound = false;
        // The binder is cleared before unbinding, so getGameServiceBinder returns null from then
        // on.
        gameServiceBinder = null;
        unbindService(serviceConnection);
    }

    protected GameTicket getGameTicket() {
        return gameTicket;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectService();
    }

    public T getGameServiceBinder() {
        return gameServiceBinder;
    }

    protected void replaceFragment(int id, Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id, fragment);
        // commitAllowingStateLoss lets the replace run even after onSaveInstanceState; the change
        // is then not kept if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkLanguage();
        hideNavigation();
    }

    protected abstract GameActivityListener getGameActivityListener();

    public interface GameActivityListener {
        /**
         * Called when need to setup something before {@link #onGameServiceConnected()}
         */
        void onGameInitial();

        /**
         * Called when connect with {@link GameService}
         */
        void onGameServiceConnected();
    }
}
