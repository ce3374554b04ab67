/*
 * Turns text keys into localized strings or string resource ids. keyMap links each key to a string
 * resource, and errorCodeMap marks a few keys whose message also gets a numeric code appended.
 * getMessage accepts one key or several comma-separated keys; with several, the first key's text
 * acts as a format template that each later piece fills in. The button helpers split a
 * comma-separated key list into resource ids, giving 0 for any key without a mapping.
 */
package tw.com.obdalio.showgirl.dialog;

import android.content.Context;

import java.util.HashMap;

import tw.com.obdalio.showgirl.R;

public class UnityDialogHelper {
    /**
     * Several keys share one resource: CouldntConnectToHost, HeartBeatDisconnect and
     * WebServiceDisconnect all map to gh_could_not_connect_to_host.
     */
    private static HashMap<String, Integer> keyMap = new HashMap<>();
    /**
     * Keys listed here get "\ncode:N" added after their text; a key may appear here without
     * appearing in keyMap.
     */
    private static HashMap<String, Integer> errorCodeMap;

    static {
        keyMap.put("AreYouSureToExitGame", R.string.slot_sure_to_exit_game);
        keyMap.put("TouchReelToStartGame", R.string.slot_touch_reel_to_start_game);
        keyMap.put("NoDealerAvailable", R.string.gh_no_dealer_available);
        keyMap.put("EquipmentNeedToUpgrade", R.string.gh_equipment_upgrade);
        keyMap.put("None", R.string.gh_none);
        keyMap.put("Back", R.string.setting_exit);
        keyMap.put("YourBalanceIsInsufficient", R.string.gh_balance_insufficient);
        keyMap.put("PleaseContactCustomerService", R.string.gh_connect_coustomer_service);
        keyMap.put("UpgradeGHing", R.string.gh_upgrading_gh);
        keyMap.put("PlzUpgradeGH", R.string.gh_upgrade_gh);
        keyMap.put("NeedUpgrade", R.string.gh_app_need_upgrade);
        keyMap.put("UpdateApp", R.string.gh_update_app);
        keyMap.put("ResumeBet", R.string.gh_resume_bet);
        keyMap.put("Continue", R.string.gh_continue);
        keyMap.put("IdleTooLong", R.string.gh_idle_too_long);
        keyMap.put("MemberSessionLimit", R.string.gh_member_session_limit);
        keyMap.put("Reconnect", R.string.gh_reconnect);
        keyMap.put("Leave", R.string.gh_leave);
        keyMap.put("NetworkLostConnect", R.string.gh_network_lost_connect);
        keyMap.put("NetworkUnavailable", R.string.gh_network_unavailable);
        keyMap.put("NetworkUnstable", R.string.gh_network_unstable);
        keyMap.put("Deposit", R.string.cash_in_out_deposit);
        keyMap.put("Withdraw", R.string.cash_in_out_withdraw);
        keyMap.put("CouldntConnectToHost", R.string.gh_could_not_connect_to_host);
        keyMap.put("ServerMaintaining", R.string.gh_server_maintain);
        keyMap.put("AccountLock", R.string.dialog_message_locked);
        keyMap.put("AccountSuspended", R.string.dialog_message_suspended);
        keyMap.put("ServerNoRespond", R.string.gh_server_no_respond);
        keyMap.put("Unknow", R.string.gh_unknow_error);
        keyMap.put("Timeout", R.string.gh_time_out);
        keyMap.put("No", R.string.gh_no);
        keyMap.put("Yes", R.string.gh_yes);
        keyMap.put("CharMask", R.string.gh_char_mask);

        keyMap.put("MultiLogin", R.string.dialog_message_multi_login);
        keyMap.put("FROM_MOBILE", R.string.dialog_message_multi_login_from_mobile);
        keyMap.put("FROM_WEB", R.string.dialog_message_multi_login_from_web);
        keyMap.put("FROM_UNKNOW", R.string.dialog_message_multi_login_from_unknow);


        keyMap.put("GameLoading", R.string.gamehall_loading_text);
        keyMap.put("TapAgainToLogout", R.string.gh_tap_to_logout); // 再次 確定 退出 遊戲 Toast
        keyMap.put("Confirm", R.string.dialog_button_confirm);

        // disconnect
        keyMap.put("HeartBeatDisconnect", R.string.gh_could_not_connect_to_host);
        keyMap.put("WebServiceDisconnect", R.string.gh_could_not_connect_to_host);

        errorCodeMap = new HashMap<>();
        // disconnect
        errorCodeMap.put("HeartBeatDisconnect", 1);
        errorCodeMap.put("CouldntConnectToHost", 2);
    }

    public static String getMessage(Context context, String message) {


        // Splits on commas without trimming, so " Yes" with a leading space does not match "Yes"
        // and yields an empty piece.
        String[] keys = message.split(",");

        if (keys.length == 1) {
            return getSubMessage(context, keys[0]);
        } else {
            String cancatMessage = null;

            for (String key : keys) {
                String subMessage = getSubMessage(context, key);

                if (cancatMessage == null) {
                    cancatMessage = subMessage;
                } else {
                    // The text built so far is the format string and the new piece is its
                    // argument. For "MultiLogin,FROM_WEB", the FROM_WEB text fills the first
                    // specifier in the MultiLogin text. If there is no specifier, the argument is
                    // dropped. With three keys, the third fills a specifier left in the result of
                    // the second step.
                    cancatMessage = String.format(cancatMessage, subMessage);
                }
            }
            return cancatMessage;
        }
    }

    /**
     * Builds the text for a single key, then the code. "HeartBeatDisconnect" gives the
     * host-connection message followed by "\ncode:1". A key found in neither map gives an empty
     * string, not null.
     */
    private static String getSubMessage(Context context, String key) {
        StringBuilder builder = new StringBuilder();

        Integer text = keyMap.get(key);

        if (text != null) {
            builder.append(context.getString(text));
        }

        Integer code = errorCodeMap.get(key);

        if (code != null) {
            builder.append(String.format("\ncode:%s", code.toString()));
        }
        return builder.toString();
    }

    /**
     * Returns 0 when the key has no mapping, which callers can treat as "no resource", since 0 is
     * never a valid Android resource id.
     */
    public static int getButtonTextRes(String buttonText) {
        Integer res = keyMap.get(buttonText);

        if (res != null) {
            return res;
        }
        return 0;
    }

    public static String[] getButtonKeys(String buttonText) {

        return buttonText.split(",");
    }

    /**
     * Builds an array parallel to the split keys. "Yes,No" gives {R.string.gh_yes,
     * R.string.gh_no}, and an unknown key leaves 0 in its slot.
     */
    public static int[] getButtonTextResArray(String buttonText) {
        String[] keys = getButtonKeys(buttonText);
        int[] res = new int[keys.length];

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            res[i] = getButtonTextRes(key);
        }
        return res;
    }
}
