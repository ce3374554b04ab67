/*
 * Launches external game screens by game ID, finding their classes by name in packageMap, which
 * the asset mpsgame.json fills once per process. Both launchActivity overloads load the map first.
 * They then either create a divider or web view object through ReflectionAgent and ask it for an
 * intent, or build an explicit intent with extras. Exceptions caught in the try blocks are logged
 * and leave the intent null, in which case nothing starts.
 */
package tw.com.obdalio.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.utillibs.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import tw.com.obdalio.gamecore.GameSetting;
import tw.com.obdalio.gamecore.GameTicket;
import tw.com.obdalio.gamecore.MPSGameDivider;
import tw.com.obdalio.gamecore.ReflectionAgent;
import tw.com.obdalio.gamecore.interfaces.IWebView;
import tw.com.obdalio.manager.SettingManager;

public class MPSGameApp {
    /**
     * Maps game ID to class name; it is static, so every call shares it and it is never reloaded.
     */
    private static HashMap<Integer, String> packageMap;
    private final String TAG = MPSGameApp.class.getSimpleName();
    public static final int GAME_ROULETTE = 1;          //輪盤; 真人視訊
    public static final int GAME_AG = 999;              //真人視訊-AG ; 影音彩色播放畫面
    public static final int GAME_BACCARAT = 38;         //巴卡拉 ; 三口投注巴卡拉
    public static final int GAME_BACCARATMZ = 37;       //巴卡拉 ; 五口投注巴卡拉
    public static final int GAME_BACCARAT_3IN1 = 48;    //巴卡拉; 三合一巴卡拉
    public static final int GAME_DT_3IN1 = 49;          //龍虎;   三合一龍虎

    public static final String ba_lan = "language";
    public static final String ba_mute = "mute";
    public static final String ba_ticket = "ticket";

    public static final int LOG_TYPE_INFORMATION = 0;
    public static final int LOG_TYPE_ERROR = 1;

    private static void parseMpsAppInfo(Context context) {
        // The map is created before parsing, so if the asset is missing or malformed it stays
        // empty or partly filled, and later calls do not retry.
        if (packageMap != null) return;
        packageMap = new HashMap<>();
        try {
            InputStreamReader is = new InputStreamReader(context.getAssets().open("mpsgame.json"));
            BufferedReader reader = new BufferedReader(is);
            // Only the first line is read, so the whole JSON must be on one line.
            String json = reader.readLine();
            reader.close();
            // Expected shape: integer-string keys whose values are objects with a packageName
            // field, e.g. {"48":{"packageName":"x.y.Z"}} maps 48 to x.y.Z; a non-numeric key
            // throws and ends parsing.
            JSONObject jsonRoot = new JSONObject(json);
            Iterator it = jsonRoot.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = jsonRoot.get(key).toString();
                JSONObject jsonObject = new JSONObject(value);
                packageMap.put(Integer.parseInt(key), jsonObject.getString(PACHAGENAME_INFO));
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }

    }

    public static final String PACHAGENAME_INFO = "packageName";

    public static void launchActivity(Activity context, int game, String ticket, String language, boolean mute) {
        parseMpsAppInfo(context);
        Intent intent = null;
        switch (game) {
            // Returns before any intent is built, so nothing starts for this ID.
            case GAME_ROULETTE:
                // TODO: 輪盤
                return;
            case GAME_BACCARAT_3IN1:
            case GAME_DT_3IN1:
                GameSetting gameSetting = new GameSetting();

                // ticket must be JSON matching GameTicket; this parse sits outside the try, so a
                // Gson parse error leaves the method.
                gameSetting.setTicketInfo(new Gson().fromJson(ticket, GameTicket.class));
                gameSetting.setAccount(HttpConfig.uid);
                gameSetting.setIsMute(mute);
                gameSetting.setLanguage(language);
                MPSGameDivider divider;
                try {
                    switch (game) {
                        case GAME_BACCARAT_3IN1:
                            // packageMap supplies the class name; whatever fails here or in
                            // getLaunchIntent is caught below and leaves intent null.
                            divider = ReflectionAgent.getObject(packageMap.get(GAME_BACCARAT_3IN1), MPSGameDivider.class);
                            intent = divider.getLaunchIntent(context, gameSetting);
                            break;
                        case GAME_DT_3IN1:
                            divider = ReflectionAgent.getObject(packageMap.get(GAME_DT_3IN1), MPSGameDivider.class);
                            intent = divider.getLaunchIntent(context, gameSetting);
                            break;
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                break;
            case GAME_BACCARATMZ:
            case GAME_BACCARAT:
                try {
                    // These games get a plain explicit intent, with ticket passed as the raw JSON
                    // string alongside language, mute and the project flavor.
                    Class cls = ReflectionAgent.getClass(packageMap.get(game));
                    intent = new Intent(context, cls);
                    intent.putExtra(ba_lan, language);
                    intent.putExtra(ba_mute, mute);
                    intent.putExtra(ba_ticket, ticket);
                    intent.putExtra("flavor", SettingManager.getInstance().getProjectFlavor());
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                break;
            default:
                // Unsupported IDs, GAME_AG among them, only print a stack trace; GAME_AG is
                // launched through the url overload.
                try {
                    throw new Exception("Failed game index: " + game);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        if (intent == null) return;
        // Both overloads use request code 777, so a result cannot be told apart by its code alone.
        context.startActivityForResult(intent, 777);
    }

    public static void launchActivity(Activity context, String url) {
        parseMpsAppInfo(context);
        IWebView webView = null;
        Intent intent = null;
        try {
            // The web view class comes from the GAME_AG entry, and the intent it builds carries
            // the session id and the url.
            webView = ReflectionAgent.getObject(packageMap.get(GAME_AG), IWebView.class);
            intent = webView.generateIntent(context, HttpConfig.SessionId, url);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        if (intent == null) return;
        context.startActivityForResult(intent, 777);
    }

}
