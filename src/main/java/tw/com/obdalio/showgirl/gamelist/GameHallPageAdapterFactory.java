/*
 * Builds the ViewPager adapters for the game hall. createPagerAdapter first makes sure per-game
 * metadata from two bundled JSON assets is cached in a static map. It then turns the server's game
 * list for the requested page type into GameEntrance buttons wrapped in an EntranceAdapter. Each
 * button carries an ActionCallback whose doAction receives the hall's GameHallToggle, which the
 * actions use to check preconditions, show loading, report errors and launch Unity, native, web
 * view or HTML5 games. The ticket- and transfer-based actions keep the toggle in a field between
 * the request and its callback, and clear it when the flow ends.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.ghapimodel.GameHallVersionModel;
import com.pelviria.ghapimodel.GameListEntity;
import com.pelviria.ghapimodel.GameTicket;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.TransferAccountResponseEntity;
import com.pelviria.ghapimodel.TransferAccountWebService;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.utillibs.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import tw.com.obdalio.external.Html5GameApp;
import tw.com.obdalio.external.UnityGameApp;
import tw.com.obdalio.manager.GameTicketManager;
import tw.com.obdalio.manager.GoogleAnalyticsManager;
import tw.com.obdalio.showgirl.R;

class GameHallPageAdapterFactory {

    /**
     * Compared with getGameTypeID, not with the machine type, in the slot and fish builders.
     */
    private static final int HTML5_SLOT_ID = 8;
    public static final String TAG = "GameHallPageAdapterFactory";
    /**
     * Keyed by the string game id from the asset files. Because it is static, it is filled once
     * and shared by every adapter built in the process. Only generateGameMeta writes it; the slot
     * adapter and checkGameBlock read it.
     */
    private static HashMap<String, GameMetaData> gameMetaDataHashMap = new HashMap<>();

    /**
     * Sport, Report and any other type without a case return null, so callers must handle a null
     * adapter. The slot, fish and MPS cases pass the matching list out of data, and the MPS
     * builder throws when that list is null or empty.
     */
    public static PagerAdapter createPagerAdapter(Context context, FragmentManager fragmentManager,
                                                  PageType pageType,
                                                  GameListEntranceFragment.GameHallToggle toggle,
                                                  GameListEntity data) {
        // Must run before any builder, because the slot adapter and checkGameBlock read the cache
        // it fills.
        generateGameMeta(context);
        PagerAdapter result = null;
        switch (pageType) {
            case Topic:
                result = createTopicAdapter(context, fragmentManager, toggle, data);
                break;
            case SlotGames:
                result = createSlotSubListAdapter(context, fragmentManager, toggle, data.getTotalSlotGames());
                break;
            case Fish:
                result = createFishSubListAdapter(context, fragmentManager, toggle, data.getFishGameList());
                break;
            case MpsGames:
                result = createMpsListAdapter(context, fragmentManager, toggle, data.getJinBaoGameList());
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Parses gamestar.json and then block_table.json into the cache. The non-empty check makes
     * this a one-time load; if nothing was stored, the load is tried again on the next call. Any
     * exception ends the whole load and is only logged, so a failure in gamestar.json also skips
     * block_table.json. Entries stored before a failure stay, and that alone stops later reloads.
     */
    private static void generateGameMeta(Context context) {
        if (gameMetaDataHashMap.size() != 0) {
            return;
        }

        try {
            InputStreamReader gameStarReader = new InputStreamReader(context.getAssets().open("gamestar.json"));
            BufferedReader gameStarBufReader = new BufferedReader(gameStarReader);
            // Only the first line is read, so the whole JSON object must sit on a single line.
            String gameStarTotal = gameStarBufReader.readLine();
            JSONObject gameJson = new JSONObject(gameStarTotal);
            // Top-level keys are game ids. Each value is an object mapping dimension names to
            // objects with reward and bigreward fields.
            Iterator<String> gameStarIterator = gameJson.keys();
            while (gameStarIterator.hasNext()) {
                String gameId = gameStarIterator.next();
                GameMetaData gameMetaData = new GameMetaData(gameId);
                String starJsonString = gameJson.get(gameId).toString();
                JSONObject starsJsonObj = new JSONObject(starJsonString);
                Iterator<String> ite = starsJsonObj.keys();
                HashMap<String, GameInfo> gameInfoMap = new HashMap<>();
                while (ite.hasNext()) {

                    String dimension = ite.next();
                    String starlevel = starsJsonObj.get(dimension).toString();

                    JSONObject starJsonObj = new JSONObject(starlevel);
                    // Both default to zero. The two parses share one try block, so a bad reward
                    // also leaves bigreward unread: {"reward":"x","bigreward":5} yields a GameInfo
                    // of 0 and 0.
                    int reward = 0;
                    int bigreward = 0;
                    try {
                        reward = Integer.parseInt(starJsonObj.get("reward").toString());
                        bigreward = Integer.parseInt(starJsonObj.get("bigreward").toString());
                    } catch (Exception ex) {
                        Logger.e("generateGameMeta" + ex.getMessage());
                    }
                    GameInfo gameInfo = new GameInfo(reward, bigreward);
                    gameInfoMap.put(dimension, gameInfo);
                }
                gameMetaData.setGameInfoHashMap(gameInfoMap);
                gameMetaDataHashMap.put(gameId, gameMetaData);

            }
            gameStarBufReader.close();

            Reader blockReader = new InputStreamReader(context.getAssets().open("block_table.json"));
            // Each entry maps a game id to an array of strings. Gson yields null for an empty
            // document, which the check below covers.
            JsonObject blockJson = new Gson().fromJson(blockReader, JsonObject.class);
            if (blockJson !=null) {
                Set<Map.Entry<String, JsonElement>> entrySet = blockJson.entrySet();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String gameId = entry.getKey();
                    // 檢查gameMetaData 是否已經產生
                    GameMetaData gameMetaData = gameMetaDataHashMap.get(gameId);
                    if (gameMetaData == null) {
                        gameMetaData = new GameMetaData(gameId);
                    }
                    List<String> blockList = new ArrayList<>();
                    // getAsJsonArray throws if a value is not an array, and that ends the load
                    // through the outer catch.
                    for (JsonElement je : entry.getValue().getAsJsonArray()) {
                        blockList.add(je.getAsString());
                        Logger.i("block: " + je.getAsString());
                    }
                    gameMetaData.setBlockList(blockList);
                    gameMetaDataHashMap.put(gameId, gameMetaData);
                }
            }
            blockReader.close();

        } catch (Exception ex) {
            Logger.e("generateGameMeta" + ex.getMessage());
        }
    }

    /**
     * A null or empty list throws instead of producing an empty page. Otherwise the list is sorted
     * and each game becomes one entrance.
     */
    private static PagerAdapter createMpsListAdapter(Context context, FragmentManager fragmentManager,
                                                     GameListEntranceFragment.GameHallToggle toggle,
                                                     List<GameEntity> subGameList) {
        if (subGameList == null || subGameList.size() == 0) {
            throw new RuntimeException("The MPS Game List is empty");
        }

        List<GameEntrance> buttonList = new ArrayList<>(subGameList.size());

        // Sorts the caller's list in place by ascending getVisible, so visible values 3, 1, 2
        // become 1, 2, 3. The slot and fish builders use the same comparator.
        Collections.sort(subGameList, new Comparator<GameEntity>() {
            @Override
            public int compare(GameEntity lhs, GameEntity rhs) {
                return lhs.getVisible() - rhs.getVisible();
            }
        });
        for (GameEntity game : subGameList) {
            buttonList.add(createMPSGameEntrance(game));
        }

        return new EntranceAdapter(fragmentManager, buttonList, 2);
    }

    /**
     * Coming-soon games get a no-op action; the others open through an MPS ticket request. Machine
     * types 38 and 48 share one background drawable and 49 has its own. Any other type falls back
     * to a constructor with a zero drawable and no action.
     */
    private static GameEntrance createMPSGameEntrance(GameEntity game) {
        GameEntrance.ActionCallback action;
        if (game.isComingSoon()) {
            action = new ComingSoonAction();
        } else {
            action = new OpenNativeGameAction();
        }

        int buttonTitleResource = getTopicTitle(game);
        GameEntrance entrance;
        switch (game.getMachineType()) {
            case 38:
                entrance = new GameEntrance(game, R.drawable.hall_button_baccarat, buttonTitleResource, action);
                break;
            case 49:
                entrance = new GameEntrance(game, R.drawable.hall_button_dragontiger, buttonTitleResource, action);
                break;
            case 48:
                entrance = new GameEntrance(game, R.drawable.hall_button_baccarat, buttonTitleResource, action);
                break;
            default:
                entrance = new GameEntrance(game, 0, null);
        }
        // Tied to isComingSoon, the same flag that chose ComingSoonAction above.
        entrance.setEnable(!game.isComingSoon());
        entrance.setNewGame(game.isNew());
        return entrance;
    }

    /**
     * The coming-soon check runs first, so a coming-soon game of type 38 still gets the
     * coming-soon title. Unmatched types also get that title.
     */
    @DrawableRes
    private static int getTopicTitle(GameEntity gameEntity) {
        if (gameEntity.isComingSoon()) {
            return R.drawable.hall_button_text_comingsoon;
        }

        switch (gameEntity.getMachineType()) {
            case 38:
                return R.drawable.hall_button_text_baccarat;
            case 49:
                return R.drawable.hall_button_text_dragontiger;
            case 48:
                return R.drawable.hall_button_text_baccarat;
            default:
                return R.drawable.hall_button_text_comingsoon;
        }
    }

    /**
     * Adds two cache entries, ids "1" and "8", to the slot adapter. Either one may be null when
     * the assets did not load or lack that id.
     */
    private static PagerAdapter createSlotSubListAdapter(Context context, FragmentManager fragmentManager,
                                                         GameListEntranceFragment.GameHallToggle toggle,
                                                         List<GameEntity> subGameList) {

        List<GameEntrance> buttonList = createSlotEntrance(context, toggle, subGameList);
        final GameMetaData gameMetaData = gameMetaDataHashMap.get("1");
        EntranceAdapter entranceAdapter = new EntranceAdapter(fragmentManager, buttonList, 6, gameMetaData);
        entranceAdapter.setExternalMetaData(gameMetaDataHashMap.get("8"));
        return entranceAdapter;
    }

    /**
     * Sorts the list in place, then maps each game through SlotGames.convertToEnum to find its
     * icon. A game is skipped when its machine type has no enum value (the caught
     * IllegalArgumentException) or when its icon resource is zero. The version model is fetched
     * once, before the loop, and reused for every download check.
     */
    private static List<GameEntrance> createSlotEntrance(Context context,
                                                         GameListEntranceFragment.GameHallToggle toggle,
                                                         List<GameEntity> subGameList) {
        List<GameEntrance> returnList = new ArrayList<>();
        final GameHallVersionModel model = GameVersionHelper.getInstance().getVersionModel();

        Collections.sort(subGameList, new Comparator<GameEntity>() {
            @Override
            public int compare(GameEntity lhs, GameEntity rhs) {
                return lhs.getVisible() - rhs.getVisible();
            }
        });
        for (GameEntity gameEntity : subGameList) {
            SlotGames slotGames;
            try {
                slotGames = SlotGames.convertToEnum(gameEntity.getMachineType());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }

            GameEntrance button;
            // HTML5 games use the entity's description as the game name, captured now for the
            // later URL.
            if (gameEntity.getGameTypeID() == HTML5_SLOT_ID) {
                button = new GameEntrance(gameEntity, slotGames.iconRes, new OpenHtml5Action(gameEntity.getDescription()));
            } else {
                button = new GameEntrance(gameEntity, slotGames.iconRes, new OpenUnityGameAction());
            }
            // 隱藏icon
            if (slotGames.iconRes == 0) {
                continue;
            }
            // Checked per game, so each button can show that a bundle must be fetched before its
            // game starts.
            button.setNeedDownload(isNeedDownloadSlot(context, gameEntity.getMachineType(), model));
            button.setNewGame(gameEntity.isNew());
            returnList.add(button);
        }

        return returnList;
    }

    /**
     * Unlike the slot page, the fish page gets no metadata.
     */
    private static PagerAdapter createFishSubListAdapter(Context context, FragmentManager fragmentManager,
                                                         GameListEntranceFragment.GameHallToggle toggle,
                                                         List<GameEntity> subGameList) {

        List<GameEntrance> buttonList = createFishEntrance(context, toggle, subGameList);
        return new EntranceAdapter(fragmentManager, buttonList, 6);
    }

    /**
     * Filters and orders exactly like createSlotEntrance and also resolves icons through
     * SlotGames. The difference is that a game with the HTML5 type id gets OpenSportGameAction
     * instead of OpenHtml5Action.
     */
    private static List<GameEntrance> createFishEntrance(Context context,
                                                         GameListEntranceFragment.GameHallToggle toggle,
                                                         List<GameEntity> subGameList) {
        List<GameEntrance> returnList = new ArrayList<>();
        final GameHallVersionModel model = GameVersionHelper.getInstance().getVersionModel();
        Collections.sort(subGameList, new Comparator<GameEntity>() {
            @Override
            public int compare(GameEntity lhs, GameEntity rhs) {
                return lhs.getVisible() - rhs.getVisible();
            }
        });
        for (GameEntity gameEntity : subGameList) {
            SlotGames slotGames;
            try {
                slotGames = SlotGames.convertToEnum(gameEntity.getMachineType());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }

            GameEntrance button;
            if (gameEntity.getGameTypeID() == HTML5_SLOT_ID) {
                button = new GameEntrance(gameEntity, slotGames.iconRes, new OpenSportGameAction());
            } else {
                button = new GameEntrance(gameEntity, slotGames.iconRes, new OpenUnityGameAction());
            }
            // 隱藏icon
            if (slotGames.iconRes == 0) {
                continue;
            }
            button.setNeedDownload(isNeedDownloadSlot(context, gameEntity.getMachineType(), model));
            button.setNewGame(gameEntity.isNew());
            returnList.add(button);
        }

        return returnList;
    }

    /**
     * Delegates entirely to UnityGameApp.isNeedDownloadBundle. The entrance builders call it once
     * per game.
     */
    public static boolean isNeedDownloadSlot(Context context, int machineType, GameHallVersionModel model) {
        return UnityGameApp.isNeedDownloadBundle(context, machineType, model);
    }

    /**
     * When the entity reports exactly one game, it returns that sub list directly, checked in the
     * order slot, jinbao, fish. The fish case goes through the slot builder, so it gets the slot
     * metadata and the HTML5 handling. Otherwise the page gets one topic button per category in a
     * fixed order: slot, live baccarat, jinbao, sport, AG, fish.
     */
    private static PagerAdapter createTopicAdapter(Context context, FragmentManager fragmentManager,
                                                   GameListEntranceFragment.GameHallToggle toggle,
                                                   GameListEntity jdbGame) {

        if (jdbGame.getGameCount() == 1) {
            if (jdbGame.hasSlotGames()) {
                return createSlotSubListAdapter(context, fragmentManager, toggle, jdbGame.getTotalSlotGames());
            }
            if (jdbGame.hasJinBaoGame()) {
                return createMpsListAdapter(context, fragmentManager, toggle, jdbGame.getJinBaoGameList());
            }
            if (jdbGame.hasFishGames()) {
                return createSlotSubListAdapter(context, fragmentManager, toggle, jdbGame.getFishGameList());
            }

            // Attaches the serialized list to the Special tab, so error reports sent after the
            // throw below include the data that matched no case.
            Bugsnag.addToTab("Special", "GameList", new Gson().toJson(jdbGame));
            throw new RuntimeException("Non-defined GameList");
        } else {
            // The count only sizes the list. Each add method skips its category when its list is
            // null, so the final size can differ.
            List<GameEntrance> buttonList = new ArrayList<>(jdbGame.getGameCount());

            addSlotTopicItem(buttonList, jdbGame.getTotalSlotGames());
            addLiveBaccaratTopicItem(buttonList, jdbGame.getExtraGameList());
            addJinBaoTopicItem(buttonList, jdbGame.getJinBaoGameList());
            addSportTopicItem(buttonList, jdbGame.getSportGameList());
            addAGTopicItem(buttonList, jdbGame.getAgGameList());
            addFishTopicItem(context, buttonList, jdbGame.getFishGameList());

            // Always returns an adapter, even if every list was null and no button was added.
            return new EntranceAdapter(fragmentManager, buttonList, 2);
        }
    }

    /**
     * A null list adds nothing, and an empty list adds a coming-soon placeholder. Otherwise the
     * button wraps the first fish game, so a tap starts that game through Unity directly instead
     * of opening a list. The download flag and block flag are set before the button is added.
     */
    private static void addFishTopicItem(Context context, List<GameEntrance> buttonList, List<GameEntity> fishGameList) {
        if (fishGameList == null) {
            return;
        }

        if (fishGameList.size() != 0) {
            GameEntity gameEntity = fishGameList.get(0);
            GameEntrance game = new GameEntrance(gameEntity, R.drawable.btn_gamehall_all_fishing,
                    R.drawable.btn_gamehall_text_fishing,
                    new OpenUnityGameAction());
            final GameHallVersionModel model = GameVersionHelper.getInstance().getVersionModel();
            game.setNeedDownload(isNeedDownloadSlot(context, gameEntity.getMachineType(), model));
            // This is the only place the block list is checked, using the fixed id "7".
            checkGameBlock("7", game);
            buttonList.add(game);
        } else {
            GameEntrance comingSoonTopic = createComingItem(R.drawable.btn_gamehall_all_fishing);
            buttonList.add(comingSoonTopic);
        }
    }

    /**
     * Marks the entrance blocked when any block string for the id contains the device
     * manufacturer, with both compared in lower case. Example: manufacturer "Xyz" and entry
     * "xyz-tablets" gives "xyz-tablets".contains("xyz"), so setShowBlock(true) runs and the loop
     * stops. Missing metadata or a missing list leaves the entrance unchanged.
     */
    private static void checkGameBlock(String gameId, GameEntrance game) {
        GameMetaData gameMetaData = gameMetaDataHashMap.get(gameId);
        if (gameMetaData != null) {
            List<String> blockList = gameMetaData.getBlockList();
            if (blockList != null) {
                final String manufacturer = Build.MANUFACTURER.toLowerCase();
                for (String block : blockList) {
                    if (block.toLowerCase().contains(manufacturer)) {
                        game.setShowBlock(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds the AG button whenever the list is non-null, even when it is empty; this method has no
     * coming-soon case.
     */
    private static void addAGTopicItem(List<GameEntrance> buttonList, List<GameEntity> AGGameList) {
        if (AGGameList == null) {
            return;
        }

        GameEntrance agTopic = new GameEntrance(new GameEntity(),
                R.drawable.hall_button_baccarat,
                R.drawable.hall_button_text_casino_ag,
                new OpenActivityGameAction());
        buttonList.add(agTopic);
    }

    /**
     * A null list adds nothing, and an empty one adds a disabled placeholder. A non-empty list
     * adds a button backed by a fresh GameEntity; its contents are used only for the size check.
     */
    private static void addSportTopicItem(List<GameEntrance> buttonList, List<GameEntity> sportGameList) {
        if (sportGameList == null) {
            return;
        }

        if (sportGameList.size() == 0) {
            GameEntrance comingSoonTopic = createComingItem(R.drawable.hall_button_sport);
            buttonList.add(comingSoonTopic);
        } else {
            GameEntrance sportTopic = new GameEntrance(new GameEntity(),
                    R.drawable.hall_button_sport,
                    R.drawable.hall_button_text_sport,
                    new OpenSportGameAction());
            buttonList.add(sportTopic);
        }
    }

    /**
     * A non-empty list gets a button that hands the list to the toggle as an MpsGames page; an
     * empty one gets a coming-soon placeholder.
     */
    private static void addJinBaoTopicItem(List<GameEntrance> buttonList, List<GameEntity> jinBaoList) {
        if (jinBaoList == null) {
            return;
        }

        if (jinBaoList.size() == 0) {
            GameEntrance comingSoonTopic = createComingItem(R.drawable.btn_gamehall_casino);
            buttonList.add(comingSoonTopic);
        } else {
            // Shares the static emptyEntity, so the topic carries no game ids of its own; the list
            // travels inside the action instead.
            GameEntrance game = new GameEntrance(emptyEntity,
                    R.drawable.btn_gamehall_casino,
                    R.drawable.hall_button_text_casino,
                    new OpenSubListAction(jinBaoList, PageType.MpsGames));
            buttonList.add(game);
        }
    }

    /**
     * Fed from getExtraGameList. A non-empty list launches its first game directly through a
     * native ticket request, while an empty one gets a placeholder with the same background as the
     * jinbao topic.
     */
    private static void addLiveBaccaratTopicItem(List<GameEntrance> buttonList, List<GameEntity> liveBaccaratList) {
        if (liveBaccaratList == null) {
            return;
        }

        if (liveBaccaratList.size() == 0) {
            GameEntrance comingSoonTopic = createComingItem(R.drawable.btn_gamehall_casino);
            buttonList.add(comingSoonTopic);
        } else {
            GameEntrance game = new GameEntrance(liveBaccaratList.get(0),
                    R.drawable.btn_gamehall_casino,
                    R.drawable.hall_button_text_casino,
                    new OpenNativeGameAction());
            game.setEnable(true);
            buttonList.add(game);
        }
    }

    /**
     * A non-empty list gets an enabled button that opens the whole list as a SlotGames page. An
     * empty list gets a placeholder, and null adds nothing.
     */
    private static void addSlotTopicItem(List<GameEntrance> buttonList, List<GameEntity> allSlotGames) {
        if (allSlotGames == null) {
            return;
        }

        if (allSlotGames.size() != 0) {
            GameEntrance game = new GameEntrance(emptyEntity,
                    R.drawable.btn_gamehall_slot,
                    R.drawable.hall_button_text_slot,
                    new OpenSubListAction(allSlotGames, PageType.SlotGames));
            game.setEnable(true);
            buttonList.add(game);
        } else {
            GameEntrance comingSoonTopic = createComingItem(R.drawable.btn_gamehall_slot);
            buttonList.add(comingSoonTopic);
        }
    }

    /**
     * A single blank entity held by the placeholder and sub-list topics. Because it is shared, any
     * change to it is seen by every entrance that holds it.
     */
    private static GameEntity emptyEntity = new GameEntity();

    /**
     * Disabled, with the coming-soon title and a no-op action over the given background.
     */
    private static GameEntrance createComingItem(@DrawableRes int bg) {
        GameEntrance comingSoonTopic = new GameEntrance(emptyEntity, bg,
                R.drawable.hall_button_text_comingsoon, new ComingSoonAction());
        comingSoonTopic.setEnable(false);
        return comingSoonTopic;
    }

    /**
     * Selects the builder in createPagerAdapter. OpenSubListAction also passes it to the toggle
     * along with a list.
     */
    enum PageType {
        Topic, SlotGames, MpsGames, Sport, Report, Fish
    }

    /**
     * 開Unity Native Game
     */
    private static class OpenUnityGameAction implements GameEntrance.ActionCallback, GameTicketManager.TicketRequestListener {

        private static final long serialVersionUID = 3394905964410966365L;
        /**
         * Transient, so the hall reference is never written out with the action. It is set in
         * doAction and cleared when the flow ends, and onRequestTicketSuccess checks it for null.
         */
        private transient GameListEntranceFragment.GameHallToggle mToggle;
        /**
         * Kept for the callbacks: machineType is compared with the ticket in checkRecovery, and
         * gameType goes to analytics.
         */
        private int gameType;
        private int machineType;
        /**
         * Static, so it is shared by every instance. While any Unity ticket request is pending,
         * taps on other Unity entrances are ignored, and every callback path resets it.
         */
        private static boolean isLoading = false;

        /**
         * The precondition check runs before the loading check, so a failed check returns without
         * touching isLoading. Otherwise this object is registered as the listener for the ticket
         * callbacks below.
         */
        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType)
                throws LoginManager.LogoutException {
            Log.d(TAG, "OpenUnityGameAction doAction ");
            if (!toggle.preStartGameCheck()) {
                return;
            }

            if (isLoading) {
                return;
            }

            this.mToggle = toggle;
            mToggle.showLoading(true);

            this.gameType = gameType;
            this.machineType = machineType;
            isLoading = true;
            Log.d(TAG, "OpenUnityGameAction requestTicket ");
            GameTicketManager.getInstance().requestTicket(this, gameType, machineType);
        }

        @Override
        public void onRequestTicketWebFailed(WebError error) {
            Log.d(TAG, "OpenUnityGameAction onRequestTicketWebFailed ");
            isLoading = false;
            this.mToggle.showLoading(false);
            Logger.i(error.getMessage());
            mToggle.showErrorDialog(R.string.gh_could_not_connect_to_host);
            this.mToggle = null;
        }

        /**
         * Only error code 10 shows a dialog, the session-limit message. Other codes just hide
         * loading and are logged.
         */
        @Override
        public void onRequestTicketStatusFailed(GameTicket ticket) {
            Log.d(TAG, "OpenUnityGameAction onRequestTicketStatusFailed ");
            isLoading = false;
            this.mToggle.showLoading(false);
            Logger.i("Get Ticket Failed, code = " + ticket.getErrorCode());
            Logger.i(ticket.getErrorMessage());
            if (ticket.getErrorCode() == 10) {
                mToggle.showErrorDialog(R.string.gh_member_session_limit);
            }
            this.mToggle = null;
        }

        /**
         * Resolves the machine type to launch, then stops if the toggle reports that game is not
         * downloaded. Otherwise it issues a transfer request and starts Unity with the ticket as
         * JSON. The flag and toggle are cleared on every path, so the next tap can proceed.
         */
        @Override
        public void onRequestTicketSuccess(GameTicket ticket, String rawData) {
            Log.d(TAG, "OpenUnityGameAction onRequestTicketSuccess ");
            if (mToggle == null) {
                isLoading = false;
                return;
            }

            // Must come before the download check, because a recovered ticket may name a different
            // game, and that game's download state is the one that matters.
            int recoveryMachineType = checkRecovery(ticket);
            if (!mToggle.checkGameDownloaded(recoveryMachineType)) {
                this.mToggle = null;
                isLoading = false;
                return;
            }

            // Built with only the int argument, unlike the sport and AG actions, which pass
            // themselves as listener. startUnityGame is called right after the request is issued.
            TransferAccountWebService service = new TransferAccountWebService(0);
            WebEngine.getInstance().request(service);

            mToggle.startUnityGame(recoveryMachineType, new Gson().toJson(ticket));
            isLoading = false;
            this.mToggle = null;
            GoogleAnalyticsManager.getInstance().showScreen("Slot");
            GoogleAnalyticsManager.getInstance().sendGameMessage(this.gameType, recoveryMachineType);
        }

        /**
         * If the ticket is a recovery for another machine type, the user is told and that game is
         * launched instead. Example: a tap on type 5 that receives a recovery ticket for type 12
         * shows the toast and returns 12. A recovery ticket for type 5, or a normal ticket,
         * returns 5.
         */
        private int checkRecovery(GameTicket ticket) {
            if (ticket.isRecovery() && ticket.getMachineType() != machineType) {
                mToggle.showToast(R.string.gh_have_game_incomplete);
                return ticket.getMachineType();
            }
            return machineType;
        }
    }

    /**
     * 直接開新游戲
     */
    private static class OpenNativeGameAction implements GameEntrance.ActionCallback,
            GameTicketManager.TicketRequestListener {

        private static final long serialVersionUID = 5415125573744075184L;

        /**
         * Same lifecycle as in the Unity action, but with no shared loading flag; each tap issues
         * its own request.
         */
        private transient GameListEntranceFragment.GameHallToggle mToggle;
        private int gameType;
        private int machineType;

        protected OpenNativeGameAction() {
        }

        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType)
                throws LoginManager.LogoutException {
            if (!toggle.preStartGameCheck()) {
                return;
            }
            toggle.showLoading(true);
            this.mToggle = toggle;
            this.gameType = gameType;
            this.machineType = machineType;
            GameTicketManager.getInstance().requestMpsGameTicket(this, gameType, machineType);
        }

        @Override
        public void onRequestTicketWebFailed(WebError error) {
            mToggle.showLoading(false);
            Logger.i(error.getMessage());
            mToggle.showErrorDialog(R.string.gh_could_not_connect_to_host);
            this.mToggle = null;
        }

        /**
         * Unlike the Unity action, every status failure shows the same connection dialog, whatever
         * the error code.
         */
        @Override
        public void onRequestTicketStatusFailed(GameTicket ticket) {
            mToggle.showLoading(false);
            Logger.i(ticket.getErrorMessage());
            mToggle.showErrorDialog(R.string.gh_could_not_connect_to_host);
            this.mToggle = null;
        }

        /**
         * A negative server id counts as maintenance: the toast shows, loading hides, and the
         * method returns before the transfer and the launch. Otherwise the game type chooses the
         * launcher. The 3-in-1 launcher gets the machine type and the ticket as JSON, and the
         * baccarat launcher gets the raw response string.
         */
        @Override
        public void onRequestTicketSuccess(GameTicket ticket, String rawData) {
            if (checkMaintain(ticket.getServerID())) {
                mToggle.showToast(R.string.gh_server_maintain);
                mToggle.showLoading(false);
                return;
            }
            TransferAccountWebService service = new TransferAccountWebService(0);
            WebEngine.getInstance().request(service);

            if (GameListEntity.isBaccarat3In1Game(this.gameType)) {
                mToggle.startBaccarat3In1Game(machineType, new Gson().toJson(ticket));
            } else {
                mToggle.startBaccaratGame(rawData);
            }

            mToggle.showLoading(false);
            this.mToggle = null;
            GoogleAnalyticsManager.getInstance().sendGameMessage(this.gameType, this.machineType);
        }
        /**
         * Example: server id -1 gives true, and 0 gives false.
         */
        private boolean checkMaintain(int serverID){
            return (serverID < 0);
        }
    }

    /**
     * 开启体育游戏 Sports only.
     */
    private static class OpenSportGameAction implements GameEntrance.ActionCallback, WebServiceListener<TransferAccountResponseEntity> {

        /**
         * Not transient, unlike in the ticket-based actions. It is set in doAction and cleared in
         * both callbacks.
         */
        private GameListEntranceFragment.GameHallToggle mToggle;
        private int gameType;
        private int machineType;

        /**
         * Uses no ticket: after the precondition check it shows loading and sends a transfer
         * request with itself as listener. The game opens only from onRequestSuccess.
         */
        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType) {
            if (!toggle.preStartGameCheck()) {
                return;
            }
            toggle.showLoading(true);

            this.mToggle = toggle;
            this.machineType = machineType;
            this.gameType = gameType;

            TransferAccountWebService service = new TransferAccountWebService(this, 0);
            WebEngine.getInstance().request(service);
        }

        @Override
        public void onRequestSuccess(TransferAccountResponseEntity result) {
            // The response body is not read; success alone opens the web view game.
            mToggle.showLoading(false);
            this.mToggle.startWebViewGame();
            GoogleAnalyticsManager.getInstance().showScreen("Sport");
            GoogleAnalyticsManager.getInstance().sendGameMessage(this.gameType, this.machineType);
            this.mToggle = null;
        }

        @Override
        public void onRequestFailed(WebError error) {
            mToggle.showLoading(false);
            Logger.i(error.getMessage());
            mToggle.showErrorDialog(R.string.gh_could_not_connect_to_host);
            this.mToggle = null;
        }
    }

    /**
     * 开启AG游戏
     * Open AG Game
     */
    private static class OpenActivityGameAction implements GameEntrance.ActionCallback, WebServiceListener<TransferAccountResponseEntity> {

        /**
         * Held only between doAction and the callback, then cleared.
         */
        private GameListEntranceFragment.GameHallToggle mToggle;
        private int gameType;
        private int machineType;

        /**
         * Same flow as the sport action, but the transfer request passes 2.
         */
        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType)
                throws LoginManager.LogoutException {
            if (!toggle.preStartGameCheck()) {
                return;
            }
            toggle.showLoading(true);

            this.mToggle = toggle;
            this.machineType = machineType;
            this.gameType = gameType;


            TransferAccountWebService service = new TransferAccountWebService(this, 2);
            WebEngine.getInstance().request(service);
        }

        @Override
        public void onRequestSuccess(TransferAccountResponseEntity result) {
            mToggle.showLoading(false);
            this.mToggle.startAgGame(result.getUrl());
            GoogleAnalyticsManager.getInstance().showScreen("AG");
            GoogleAnalyticsManager.getInstance().sendGameMessage(this.gameType, this.machineType);
            this.mToggle = null;
        }

        @Override
        public void onRequestFailed(WebError error) {
            mToggle.showLoading(false);
            Logger.i(error.getMessage());
            mToggle.showErrorDialog(R.string.gh_could_not_connect_to_host);
            this.mToggle = null;
        }
    }

    /**
     * The game name is captured when the slot button is built and stays fixed for the action's
     * life.
     */
    private static class OpenHtml5Action implements GameEntrance.ActionCallback {

        private String gameName;

        public OpenHtml5Action(String gameName) {
            this.gameName = gameName;
        }

        /**
         * Builds the URL from the API host, the tapped entry's types and the stored name, and
         * opens it at once. No loading indicator or network callback is involved.
         */
        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType)
                throws LoginManager.LogoutException {
            if (!toggle.preStartGameCheck()) {
                return;
            }
            String url = Html5GameApp.getHtmlGameUrl(HttpConfig.ApiHost, gameType, machineType, gameName);
            toggle.startWebViewActivity(url);
        }
    }

    /**
     * Every button that uses this action is also created disabled.
     */
    private static class ComingSoonAction implements GameEntrance.ActionCallback {
        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType) {
        }
    }

    /**
     * Keeps the list by reference without copying it, and hands it and the page type to the toggle
     * on tap.
     */
    private static class OpenSubListAction implements GameEntrance.ActionCallback {

        private static final long serialVersionUID = 4888108568125778695L;

        private List<GameEntity> subGameList;
        private PageType pageType;

        protected OpenSubListAction(List<GameEntity> subGameList, PageType pageType) {
            this.subGameList = subGameList;
            this.pageType = pageType;
        }

        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType) {
            if (!toggle.preStartGameCheck()) {
                return;
            }
            toggle.enterSubGameList(subGameList, pageType);
        }
    }

    /**
     * Starts the first game through a fresh OpenUnityGameAction instead of showing a list, so the
     * shared loading flag still applies. A null or empty list does nothing. Any exception from
     * doAction, including LogoutException, is caught and dropped.
     */
    private static class OpenFishSubListAction implements GameEntrance.ActionCallback {

        private static final long serialVersionUID = 4888108568125778695L;

        private List<GameEntity> subGameList;
        private PageType pageType;

        protected OpenFishSubListAction(List<GameEntity> subGameList, PageType pageType) {
            this.subGameList = subGameList;
            this.pageType = pageType;
        }

        @Override
        public void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameType, int machineType) {
            if (!toggle.preStartGameCheck()) {
                return;
            }
            if (subGameList != null && subGameList.size() > 0) {
                Log.d(TAG, "OpenSubListAction  subGameList.size() " + subGameList.size());
                GameEntity game = subGameList.get(0);
                OpenUnityGameAction openUnityGameAction = new OpenUnityGameAction();
                try {
                    openUnityGameAction.doAction(toggle, game.getGameTypeID(),game.getMachineType());
                } catch (Exception e) {

                }

            }
        }
    }

}
