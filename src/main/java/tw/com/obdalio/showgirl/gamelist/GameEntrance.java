/*
 * Holds one game tile's state: the game's GameEntity, logo and title drawables, flags for
 * download, transfer, new-game, enabled and block display, and a callback run when the tile is
 * chosen. It can travel through Java serialization or through an Android Parcel. The Parcel path
 * writes and reads its fields in a fixed order and carries neither the callback nor the block
 * flag.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.loginmanager.LoginManager;

import java.io.Serializable;

class GameEntrance implements Serializable, Parcelable {
    /**
     * Fixed so that Java serialization accepts stored or transferred instances while the class
     * shape stays compatible.
     */
    private static final long serialVersionUID = -6126464186786761634L;

    private GameEntity deeperInfo;
    @DrawableRes
    private int logoResId;
    @DrawableRes
    private int titleResId;
    private ActionCallback action;
    private boolean needDownload;
    private boolean isTransferring;
    private boolean isNewGame;
    /**
     * Entrances start enabled unless setEnable(false) is called.
     */
    private boolean enable = true;
    private boolean isShowBlock;

    protected GameEntrance(GameEntity info, @DrawableRes int logoResId, ActionCallback action) {
        // Passes 0 as the title, which is never a valid Android resource ID.
        this(info, logoResId, 0, action);
    }

    protected GameEntrance(GameEntity info, @DrawableRes int logoResId, @DrawableRes int titleResId, ActionCallback action) {
        this.deeperInfo = info;
        this.logoResId = logoResId;
        this.action = action;
        this.titleResId = titleResId;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(@DrawableRes int logoResId) {
        this.logoResId = logoResId;
    }

    public GameEntity getDeeperInfo() {
        return deeperInfo;
    }

    public void setDeeperInfo(GameEntity deeperInfo) {
        this.deeperInfo = deeperInfo;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    /**
     * Forwards the game type ID and the machine type, which arrives in the callback's entranceID
     * parameter; a LogoutException from the callback propagates to the caller.
     */
    public void doAction(GameListEntranceFragment.GameHallToggle toggle) throws LoginManager.LogoutException {
        action.doAction(toggle, deeperInfo.getGameTypeID(), deeperInfo.getMachineType());
    }

    /**
     * Extends Serializable so Java serialization of an entrance can include its callback;
     * implementations must be serializable themselves.
     */
    public interface ActionCallback extends Serializable {
        void doAction(GameListEntranceFragment.GameHallToggle toggle, int gameTypeID, int entranceID) throws LoginManager.LogoutException;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor exactly; deeperInfo is stored through
        // Java serialization inside the parcel.
        dest.writeSerializable(deeperInfo);
        dest.writeInt(logoResId);
        dest.writeInt(titleResId);
        // action and isShowBlock are not written, so an entrance rebuilt from a parcel has a null
        // action and isShowBlock false.
        dest.writeBooleanArray(new boolean[]{needDownload, isTransferring(), isNewGame, enable});
    }

    private GameEntrance(Parcel in) {
        this.deeperInfo = (GameEntity) in.readSerializable();
        this.logoResId = in.readInt();
        this.titleResId = in.readInt();
        // Must stay length 4 to match the written array, because readBooleanArray throws when the
        // lengths differ.
        boolean[] boolArray = new  boolean [4];
        in.readBooleanArray(boolArray);
        this.needDownload = boolArray[0];
        this.isTransferring = boolArray[1];
        this.isNewGame = boolArray[2];
        this.enable = boolArray[3];
    }

    public static final Parcelable.Creator<GameEntrance> CREATOR
            = new Parcelable.Creator<GameEntrance>() {
        @Override
        public GameEntrance createFromParcel(Parcel in) {
            return new GameEntrance(in);
        }

        @Override
        public GameEntrance[] newArray(int size) {
            return new GameEntrance[size];
        }
    };

    public boolean isTransferring() {
        return isTransferring;
    }

    public void setTransferring(boolean transferring) {
        isTransferring = transferring;
    }

    public boolean isNewGame() {
        return isNewGame;
    }

    public void setNewGame(boolean newGame) {
        isNewGame = newGame;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isShowBlock() {
        return isShowBlock;
    }

    public void setShowBlock(boolean showBlock) {
        isShowBlock = showBlock;
    }
}
