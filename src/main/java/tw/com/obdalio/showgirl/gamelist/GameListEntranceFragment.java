/*
 * Shows one page of game hall entrances, up to six, and reacts to taps and download progress for
 * them. The host activity must implement GameHallToggle; the entrance list comes from the
 * arguments bundle built by getInstance, and onCreateView pairs each entrance view found in the
 * layout with the entrance at the same index, so index i in entranceViewList and subGameList
 * refers to the same game. While resumed, the fragment binds KeepAliveService and registers as its
 * listener, so transfer notices arrive through onNotifyTransfer and update the matching holder. A
 * tap either starts a download through the service or hands the entrance its GameHallToggle to run
 * its action.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.ghapimodel.GameHallVersionModel;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.download.TransferInfo;
import com.pelviria.utillibs.logger.Logger;
import com.pelviria.viewlibs.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.obdalio.gameresource.controller.DialogController;
import tw.com.obdalio.showgirl.KeepAliveService;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.widget.RadarShadowImageView;

public class GameListEntranceFragment extends Fragment implements View.OnClickListener, KeepAliveService.WrapListener {
    final String TAG = GameListEntranceFragment.class.getSimpleName();
    /**
     * Interface for activity to interact with
     */
    protected interface GameHallToggle {
        boolean preStartGameCheck();

        void showLoading(boolean show);

        void enterSubGameList(List<GameEntity> list, GameHallPageAdapterFactory.PageType pageType);

        @Deprecated
        void startUnityGame(int machineType, String hostBlocks);

        void showErrorDialog(@StringRes int msg);

        void showToast(String msg);

        void showToast(@StringRes int msg);

        void startBaccaratGame(String gameCode);

        void startWebViewActivity(String url);

        void startBaccarat3In1Game(int dealerType, String gameCode);

        void startWebViewGame();

        void startAgGame(String url);

        boolean checkGameDownloaded(int machineType);

        void startDownloadFish(int machineType);
    }

    /**
     * Argument keys written by getInstance and read back in onCreate and onCreateView.
     */
    private static final String BUNDLE_LIST_GAME = "BUNDLE_LIST_GAME";
    private static final String BUNDLE_INT_PAGE_SIZE = "BUNDLE_INT_PAGE_SIZE";

    /**
     * Host activity, set in onAttach and passed to GameEntrance.doAction when an entrance is
     * tapped.
     */
    private GameHallToggle mToggle;
    /**
     * Entrances for this page, read from the arguments in onCreate; each entry carries the
     * need-download, transferring, block and new-game flags that taps and transfer notices read
     * and change.
     */
    private ArrayList<GameEntrance> subGameList;
    /**
     * One holder per entrance view found in the layout, built in initEntranceView; index i matches
     * subGameList index i.
     */
    private List<ViewHolder> entranceViewList;
    /**
     * Stays null until the service connects, which onPause checks before unregistering.
     */
    private KeepAliveService.AliveBinder mBinder;
    /**
     * Time of the last accepted tap; starts at 0, so the first tap always passes the 500 ms check
     * in onClick.
     */
    private long clickTime;
    /**
     * Reward star data matched by game type in initLogo; it must be set before the view is
     * created, because ViewHolder binds the reward rows only when this or externalGameMetaData is
     * present.
     */
    private GameMetaData gameMetaData;
    private GameMetaData externalGameMetaData;

    public void setGameMetaData(GameMetaData gameMetaData) {
        this.gameMetaData = gameMetaData;
    }

    public void setExternalGameMetaData(GameMetaData externalGameMetaData) {
        this.externalGameMetaData = externalGameMetaData;
    }

    /**
     * Registers this fragment for transfer notices once the bind from onResume completes; the
     * binder is kept so onPause can unregister before unbinding.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder.unregisterListener(GameListEntranceFragment.this);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (KeepAliveService.AliveBinder) service;
            mBinder.registerListener(GameListEntranceFragment.this);
        }
    };

    /**
     * Notices are routed by machine type, so every entrance sharing the notice's machine type is
     * updated; a null notice is ignored.
     */
    @Override
    public void onNotifyTransfer(TransferInfo info) {
        Log.d(TAG,"onNotifyTransfer ");
        if (info == null) {
            return;
        }
        for (int i = 0; i < subGameList.size(); i++) {
            if (subGameList.get(i).getDeeperInfo().getMachineType() == info.getMachineType()) {
                handleTransferInfo(i, info);
            }
        }
    }

    /**
     * Stores the entrance list and page size in the arguments bundle rather than fields, so
     * onCreate and onCreateView read them back after the fragment is recreated.
     */
    public static GameListEntranceFragment getInstance(ArrayList<GameEntrance> subEntranceGames, int pageSize) {
        GameListEntranceFragment fragment = new GameListEntranceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_LIST_GAME, subEntranceGames);
        args.putInt(BUNDLE_INT_PAGE_SIZE, pageSize);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a transfer status to holder updates: Running and Pending show progress, Failed restores
     * the download state and Success clears it. Items that pass isFishItem show the linear
     * progress bar instead of the radar overlay on the logo.
     */
    private void handleTransferInfo(int i, TransferInfo info) {
        Log.d(TAG, "handleTransferInfo " + info.getMachineType());
        ViewHolder holder = entranceViewList.get(i);
        switch (info.getStatus()) {
            case Running:
                if (isFishItem(info.getMachineType())) {
                    ((RadarShadowImageView)holder.logoView).setShowProgress(false);
                    holder.slot_downloadbar.setVisibility(View.VISIBLE);
                    // The bar gets the fraction scaled by 100 and truncated, e.g. 0.457 becomes
                    // 45, while the radar overlay takes the raw value.
                    holder.slot_downloadbar.setProgress((int) (info.getProgressPercent() * 100));
                } else {
                    onTransferRunning(holder,info.getProgressPercent());
                }
                break;
            case Pending:
                // Both indicators are hidden first; the branch below then shows the one that fits
                // this item.
                holder.downloadIcon.setVisibility(View.GONE);
                if (holder.slot_downloadbar != null) {
                    holder.slot_downloadbar.setVisibility(View.GONE);
                }
                if (isFishItem(info.getMachineType())) {
                    int progress = (int) (info.getProgressPercent() * 100);
                    ((RadarShadowImageView)holder.logoView).setShowProgress(false);
                    holder.slot_downloadbar.setVisibility(View.VISIBLE);
                    holder.slot_downloadbar.setProgress(progress);
                    // Pending items that pass isFishItem are dimmed to half opacity;
                    // onNotifySuccess and transferInfoError set full opacity again.
                    holder.logoView.setAlpha(0.5f);
                    holder.titleView.setAlpha(0.5f);
                } else {
                    ((RadarShadowImageView) holder.logoView).setRadarProgress(info.getProgressPercent());
                    ((RadarShadowImageView) holder.logoView).setShowProgress(true);
                }
                break;
            case Failed:
                transferInfoError(i, info);
                break;
            case Success:
                onNotifySuccess(i, info);
                break;
        }
    }

    /**
     * Hides the download icon and turns on the radar overlay with the given progress; also used at
     * view creation with 0 for entrances already transferring.
     */
    private void onTransferRunning(ViewHolder holder, float progressPercent) {
        holder.downloadIcon.setVisibility(View.GONE);
        ((RadarShadowImageView) holder.logoView).setRadarProgress(progressPercent);
        ((RadarShadowImageView) holder.logoView).setShowProgress(true);
    }

    /**
     * Clearing both flags makes the next tap run the entrance action instead of being ignored or
     * starting another download.
     */
    private void onNotifySuccess(int i, TransferInfo info) {
        ViewHolder holder = entranceViewList.get(i);
        subGameList.get(i).setNeedDownload(false);
        subGameList.get(i).setTransferring(false);
        ((RadarShadowImageView) holder.logoView).setRadarProgress(info.getProgressPercent());
        ((RadarShadowImageView) holder.logoView).setShowProgress(false);
        if (holder.slot_downloadbar != null) {
            holder.slot_downloadbar.setVisibility(View.GONE);
            holder.slot_downloadbar.setProgress(100);
        }
        holder.logoView.setAlpha(1f);
        if(holder.titleView != null){
            holder.titleView.setAlpha(1);
        }
    }

    /**
     * Returns the entry to its downloadable state so the next tap retries the download. The
     * connection error dialog is shown only when the download icon is not visible, so a failure
     * arriving while the icon already shows does not raise it again.
     */
    private void transferInfoError(int i, TransferInfo info) {
        Log.d("ERROR", "transferInfoError");
        ViewHolder holder = entranceViewList.get(i);
        if(holder.downloadIcon.getVisibility() != View.VISIBLE){
            showDialog(getString(R.string.gh_could_not_connect_to_host));
        }
        ((RadarShadowImageView) holder.logoView).setRadarProgress(0);
        subGameList.get(i).setNeedDownload(true);
        if(isFishItem(info.getMachineType())){
            holder.logoView.setAlpha(1f);
            holder.titleView.setAlpha(1);
            holder.slot_downloadbar.setVisibility(View.GONE);
            holder.slot_downloadbar.setProgress(0);
        }else{
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
        ((RadarShadowImageView) holder.logoView).setShowProgress(false);
        subGameList.get(i).setTransferring(false);
        Logger.e("Bundle " + info.getMachineType() + " failed " + (info.getError() == null ? "" : info.getError().getMessage()));
    }

    /**
     * Any host that does not implement GameHallToggle fails at attach time with
     * IllegalStateException.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof GameHallToggle) {
            mToggle = (GameHallToggle) activity;
        } else {
            throw new IllegalStateException("Activity must implement GameHallToggle.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subGameList = getArguments().getParcelableArrayList(BUNDLE_LIST_GAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {

        subGameList.clear();
        if (entranceViewList != null) {
            entranceViewList.clear();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing page size defaults to 2, which picks the topic layout; a page size of 3 or
        // more picks the slot layout.
        int pageSize = getArguments().getInt(BUNDLE_INT_PAGE_SIZE, 2);
        int layoutResId = pageSize > 2 ?
                R.layout.gamehall_slot_fragment :
                R.layout.gamehall_topic_fragment;
        View view = inflater.inflate(layoutResId, container, false);
        initEntranceView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on each resume and unbinding in onPause keeps this fragment registered for
        // notices only between those two calls.
        getActivity().bindService(new Intent(getActivity(), KeepAliveService.class),
                connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The connection may not have completed yet, so the listener is removed only when a binder
        // exists; unbinding happens regardless.
        if (mBinder != null) {
            mBinder.unregisterListener(this);
        }
        getActivity().unbindService(connection);
    }

    /**
     * Builds holders for the entrance views present in the layout, then applies per-entrance state
     * in order: logos and star rows, download icons, click listeners, new tags, and progress for
     * transfers already running.
     */
    private void initEntranceView(View view) {
        entranceViewList = new ArrayList<>();
        try {
            // Holders are added in id order, so game1 maps to index 0; a view missing from the
            // layout is skipped and later views move down one index.
            addViewNotNull(view.findViewById(R.id.gamehallEntrance_game1), entranceViewList);
            addViewNotNull(view.findViewById(R.id.gamehallEntrance_game2), entranceViewList);
            addViewNotNull(view.findViewById(R.id.gamehallEntrance_game3), entranceViewList);
            addViewNotNull(view.findViewById(R.id.gamehallEntrance_game4), entranceViewList);
            addViewNotNull(view.findViewById(R.id.gamehallEntrance_game5), entranceViewList);
            addViewNotNull(view.findViewById(R.id.gamehallEntrance_game6), entranceViewList);
        } catch (NullPointerException npe) {
            // Entrances that fail to bind are skipped.
        }

        initLogo();
        initDownloadVisible();
        initEntranceClickListener();
        initNewTagVisible();
        // Runs after initDownloadVisible so that entrances already transferring show the radar at
        // 0 and no download icon until the first transfer notice arrives.
        initDownloadPending();
        // Logs the title and game type of each entrance; an exception for one entry is logged and
        // the loop moves on.
        for (int i = 0 ; i < subGameList.size() ; i++){
            try {
                String title = getString(subGameList.get(i).getTitleResId());
                if (!TextUtils.isEmpty(title)) {
                    Log.d(TAG, "title " + title);
                    Log.d(TAG, "gameType ID " + subGameList.get(i).getDeeperInfo().getGameTypeID());
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private void initDownloadPending() {
        for (int i = 0; i < entranceViewList.size(); i++) {
            boolean isTransferring = i < subGameList.size() && subGameList.get(i).isTransferring();
            if (isTransferring) {
                onTransferRunning(entranceViewList.get(i), 0f);
            }
        }
    }

    /**
     * Holders without an entrance, or whose entrance is not new, get INVISIBLE, so the tag keeps
     * its layout space.
     */
    private void initNewTagVisible() {
        for (int i = 0; i < entranceViewList.size(); i++) {
            boolean isVisible = i < subGameList.size() && subGameList.get(i).isNewGame();
            View newTag = entranceViewList.get(i).newTag;
            if (newTag != null) {
                newTag.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void addViewNotNull(View entranceView, List<ViewHolder> viewList) {
        if (entranceView != null) {
            viewList.add(new ViewHolder(entranceView));
        }
    }

    /**
     * The download icon shows only when the entrance needs a download, is not transferring,
     * isNeedDownloadSlot confirms it against the current version model, and the entrance does not
     * pass the game-type isFishItem check. Holders past the end of subGameList have the icon
     * hidden.
     */
    private void initDownloadVisible() {
        boolean isVisible;
        for (int i = 0; i < entranceViewList.size(); i++) {
            if (i >= subGameList.size()) {
                setViewDownloadVisible(i, false);
                continue;
            }
            isVisible = subGameList.get(i).isNeedDownload() &&
                    !subGameList.get(i).isTransferring();
            if (isVisible) {
                GameHallVersionModel model = GameVersionHelper.getInstance().getVersionModel();
                boolean needDownload = GameHallPageAdapterFactory.
                        isNeedDownloadSlot(getContext(), subGameList.get(i).getDeeperInfo().getMachineType(), model);
                isVisible = needDownload & !isFishItem(subGameList.get(i).getDeeperInfo());
            }
            setViewDownloadVisible(i, isVisible);
        }
    }

    /**
     * This overload tests the game type ID against 7; the int overload below tests the machine
     * type against 700 and is the one handleTransferInfo and transferInfoError use.
     */
    private boolean isFishItem(GameEntity deeperInfo) {
        return deeperInfo.getGameTypeID() == 7;
    }

    private void setViewDownloadVisible(int index, boolean isVisible) {
        View downloadImageView = entranceViewList.get(index).downloadIcon;
        if (downloadImageView != null) {
            downloadImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Hides holders past the end of subGameList, sets the logo and title images, greys out and
     * disables entrances that are not enabled, and picks reward data by game type: gameMetaData is
     * tried first, then externalGameMetaData, otherwise the star row is hidden.
     */
    private void initLogo() {
        for (int i = 0; i < entranceViewList.size(); i++) {
            boolean isVisible = i < subGameList.size();
            ViewHolder holder = entranceViewList.get(i);
            holder.contentView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            if (!isVisible) {
                continue;
            }

            ImageView logoView = holder.logoView;
            GameEntrance entranceItem = subGameList.get(i);

            if (logoView != null) {
                logoView.setImageResource(entranceItem.getLogoResId());
                // A disabled entrance gets a translucent dark colour filter and its content view
                // is disabled, so it takes no taps.
                if (!entranceItem.isEnable()) {
                    logoView.setColorFilter(Color.parseColor("#88000000"));
                    holder.contentView.setEnabled(false);
                }
            }

            ImageView titleView = holder.titleView;
            if (titleView != null && entranceItem.getTitleResId() != 0) {
                titleView.setImageResource(entranceItem.getTitleResId());
                titleView.setVisibility(View.VISIBLE);
            }

            GameEntity info = entranceItem.getDeeperInfo();

            // Game types are compared as strings, e.g. a game type ID of 3 matches a getGameType
            // of "3".
            if (gameMetaData != null && String.valueOf(info.getGameTypeID()).equals(gameMetaData.getGameType())) {
                initRewardStar(gameMetaData, holder, info);
            } else if (externalGameMetaData != null && String.valueOf(info.getGameTypeID()).equals(externalGameMetaData.getGameType())) {
                initRewardStar(externalGameMetaData, holder, info);
            } else if (holder.starLayout != null) {
                holder.starLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Looks up the entrance by its machine type as a string key, e.g. 301 becomes "301"; with no
     * map or no entry, the star row is hidden. Otherwise it adds one yellow star to ll_reward per
     * reward and one orange star to ll_bigReward per big reward.
     */
    private void initRewardStar(GameMetaData gameMetaData, ViewHolder holder, GameEntity info) {
        HashMap<String, GameInfo> gameInfoHashMap = gameMetaData.getGameInfoHashMap();

        if (gameInfoHashMap == null || gameInfoHashMap.get(info.getMachineType() + "") == null) {
            holder.starLayout.setVisibility(View.GONE);
            return;
        }

        GameInfo gameInfo = gameInfoHashMap.get(info.getMachineType() + "");

        LinearLayout ll_reward = holder.ll_reward;
        LinearLayout ll_bigReward = holder.ll_bigReward;


        // Existing stars are removed first so building the view again does not stack extra stars.
        ll_reward.removeAllViews();
        ll_bigReward.removeAllViews();

        // 黃色星星
        for (int j = 0; j < gameInfo.getReward(); j++){
            ImageView star_y = new ImageView(getContext());
            Drawable img_y = getActivity().getResources().getDrawable(R.drawable.gh_start_yellow);
            star_y.setImageDrawable(img_y);
            ll_reward.addView(star_y);
        }

        // 橙色星星
        for (int k = 0; k < gameInfo.getBigreward(); k++){
            ImageView star_o = new ImageView(getContext());
            Drawable img_o = getActivity().getResources().getDrawable(R.drawable.gh_start_orange);
            star_o.setImageDrawable(img_o);
            ll_bigReward.addView(star_o);
        }

    }

    /**
     * All holders share this fragment as listener; onClick finds the entrance from the tapped
     * view's id.
     */
    private void initEntranceClickListener() {
        for (ViewHolder holder : entranceViewList) {
            holder.contentView.setOnClickListener(this);
        }
    }

    /**
     * Caches the child views of one entrance; any of them other than contentView is null when the
     * layout lacks that id.
     */
    private class ViewHolder {
        View contentView;
        View downloadIcon;
        View newTag;
        ImageView logoView;
        ImageView titleView;
        View starLayout;
        LinearLayout ll_reward;
        LinearLayout ll_bigReward;
        ProgressBar slot_downloadbar;

        public ViewHolder(View contentView) {
            this.contentView = contentView;
            logoView = (ImageView) contentView.findViewById(R.id.gamehallEntranceItem_gameLogoImage);
            titleView = (ImageView) contentView.findViewById(R.id.gamehallEntranceItem_gameTitleImage);
            downloadIcon = contentView.findViewById(R.id.gamehallEntrance_downloadIcon);
            newTag = contentView.findViewById(R.id.gamehallEntrance_newGameImageView);

            slot_downloadbar = (ProgressBar)contentView.findViewById(R.id.slot_downloadbar);
            starLayout = contentView.findViewById(R.id.gameRewardLayout);
            // The reward rows are bound only when gameMetaData or externalGameMetaData is set at
            // the time the holder is built.
            if(gameMetaData != null || externalGameMetaData != null) {
                ll_reward = (LinearLayout) contentView.findViewById(R.id.ll_reward);
                ll_bigReward = (LinearLayout) contentView.findViewById(R.id.ll_bigReward);
            }
        }
    }

    /**
     * Taps within 500 ms of the last accepted one are dropped: accepted at 1000, a tap at 1300 is
     * ignored and leaves clickTime at 1000, so a tap at 1600 is accepted. The view id then gives
     * the entrance index: a transferring entry ignores the tap, a blocked entry shows a dialog,
     * one needing a download starts it, and any other runs its action.
     */
    @Override
    public void onClick(View view) {
        if (System.currentTimeMillis() - clickTime < 500) {
            return;
        }
        clickTime = System.currentTimeMillis();
        GameEntrance entrance;

        int index;
        int id = view.getId();
        if (id == R.id.gamehallEntrance_game1) {
            index = 0;
        } else if (id == R.id.gamehallEntrance_game2) {
            index = 1;
        } else if (id == R.id.gamehallEntrance_game3) {
            index = 2;
        } else if (id == R.id.gamehallEntrance_game4) {
            index = 3;
        } else if (id == R.id.gamehallEntrance_game5) {
            index = 4;
        } else if (id == R.id.gamehallEntrance_game6) {
            index = 5;
        } else {
            return;
        }

        entrance = subGameList.get(index);

        if (entrance.isTransferring()) {
            return;
        }

        if (entrance.isShowBlock()) {
            showDialog(getString(R.string.gh_block_device));
            // Clearing the flag makes the block dialog a one-time notice; the next tap goes past
            // this check.
            entrance.setShowBlock(false);
            return;
        }

        if (entrance.isNeedDownload()) {
            startDownload(entrance);
        } else {
            try {
                entrance.doAction(mToggle);
            } catch (LoginManager.LogoutException e) {
                LoginManager.getInstance().logout();
                getActivity().finish();
            }
        }
    }

    /**
     * Shows a dialog with a single confirm button that dismisses it.
     */
    private void showDialog(String msg) {
        final CommonDialog dialog = CommonDialog.getInstance(msg);
        dialog.setPositiveBtn(new DialogController.ButtonEntity(0, R.string.dialog_button_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show(getFragmentManager(), "block dialog");
    }

    /**
     * Asks KeepAliveService to download this machine type; marking the entry transferring makes
     * onClick ignore taps until a Success or Failed notice clears the flag.
     */
    private void startDownload(GameEntrance entrance) {
        int machineType = entrance.getDeeperInfo().getMachineType();
        Intent intent = new Intent(getActivity(), KeepAliveService.class);
        intent.setAction("ACTION_DOWNLOAD_GAME");
        intent.putExtra("INTENT_INT_MACHINE_TYPE", machineType);
        getActivity().startService(intent);
        entrance.setTransferring(true);
    }

    /**
     * Takes a machine type, as carried by TransferInfo, and tests it against 700.
     */
    private boolean isFishItem(int machineType) {
        return machineType >= 700;
    }

}
