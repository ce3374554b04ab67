/*
 * Keeps a single process-wide cache of the game hall version model, stored as JSON in a private
 * SharedPreferences file, plus per-machine-type version and MD5 strings under suffixed keys. init
 * must run before any other method, because every read and write goes through the preferences it
 * opens; isInited reports only whether that has happened. requestGameVersion fetches a fresh model
 * through the web service and, on success, replaces and saves the cached one.
 * updateLocalModelVersion changes only the in-memory model, so saveModel is needed to keep those
 * changes.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelviria.ghapimodel.GameEntity;
import com.pelviria.ghapimodel.GameHallVersionModel;
import com.pelviria.ghapimodel.GameVersionCheckWebService;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.utillibs.logger.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class GameVersionHelper {
    //------------------------------------------------------------------------------
    //  Preference
    //------------------------------------------------------------------------------
    private static final String PREFS_NAME_VERSION_MODEL = "PREFS_NAME_VERSION_MODEL";
    private static final String PREFS_KEY_GAME_VERSION = "PREFS_KEY_GAME_VERSION";
    private static final String PREFS_KEY_APK_MD5 = "PREFS_KEY_APK_MD5";
    /**
     * Created lazily on the first getInstance call and shared by all callers afterwards.
     */
    private static GameVersionHelper mHelper;
    private GameHallVersionModel mModel;
    private SharedPreferences mPreferences;

    //------------------------------------------------------------------------------
    //  Init
    //------------------------------------------------------------------------------
    public static GameVersionHelper getInstance() {
        if (mHelper == null) {
            mHelper = new GameVersionHelper();
        }
        return mHelper;
    }

    private GameVersionHelper() {
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME_VERSION_MODEL, Context.MODE_PRIVATE);
        // If a model is already cached, getVersionModel returns it unchanged, so calling init
        // again does not reload the stored JSON.
        mModel = getVersionModel();
    }

    public boolean isInited() {
        return mPreferences != null;
    }

    //------------------------------------------------------------------------------
    //  Version Model
    //------------------------------------------------------------------------------
    public GameHallVersionModel getVersionModel() {
        if (mModel == null) {
            // When nothing has been saved yet, the default JSON parses to a model with an empty
            // slot list.
            String json = mPreferences.getString(PREFS_KEY_GAME_VERSION, "{\"slot\":[]}");
            mModel = new Gson().fromJson(json, GameHallVersionModel.class);
        }
        return mModel;
    }

    public String getListVersion() {
        return getVersionModel().getVersion();
    }

    public void setVersionModel(GameHallVersionModel model) {
        mModel = model;
        saveModel();
    }

    public void resetLocalVersionModel() {
        setVersionModel(new GameHallVersionModel());
    }

    /**
     * Serialises the whole current model and writes it asynchronously under a single key.
     */
    public void saveModel() {
        mPreferences.edit().putString(PREFS_KEY_GAME_VERSION, new Gson().toJson(mModel)).apply();
    }

    //------------------------------------------------------------------------------
    //  Local Version
    //------------------------------------------------------------------------------
    public String getSlotVersion(int machineType) {
        return mPreferences.getString(getPrefVersionKey(machineType), "");
    }

    /**
     * Returns the script version from the first entity whose machine type matches, and throws when
     * the model has no list or no entry matches.
     */
    public String getOnlineSlotVersion(int machineType) {
        GameHallVersionModel model = getVersionModel();
        if (model == null || model.getGameScriptList() == null) {
            throw new RuntimeException("No Online Slot Version Data");
        }
        for (GameEntity entity : model.getGameScriptList()) {
            if (entity.getMachineType() == machineType) {
                return entity.getA_scriptVer();
            }
        }
        throw new RuntimeException("No Online Slot Version Data");
    }

    private String getPrefVersionKey(int machineType) {
        // Builds a key per machine type; for example 101 gives PREFS_KEY_GAME_VERSION_101, which
        // cannot clash with the plain model key.
        return PREFS_KEY_GAME_VERSION + "_" + machineType;
    }

    public void setSlotVersion(int machineType, String version) {
        mPreferences.edit().putString(getPrefVersionKey(machineType), version).apply();
    }

    //------------------------------------------------------------------------------
    //  Local APK MD5
    //------------------------------------------------------------------------------
    public String getSlotMD5(int machineType) {
        return mPreferences.getString(getPrefMD5Key(machineType), "");
    }

    private String getPrefMD5Key(int machineType) {
        return PREFS_KEY_APK_MD5 + "_" + machineType;
    }

    public void setSlotMD5(int machineType, String md5) {
        mPreferences.edit().putString(getPrefMD5Key(machineType), md5).apply();
    }

    //------------------------------------------------------------------------------
    //  API
    //------------------------------------------------------------------------------
    public WebError requestGameVersion() throws InterruptedException, ExecutionException, TimeoutException {
        // One-element array so the anonymous listener can record the error in a variable that must
        // stay effectively final.
        final WebError[] slotError = new WebError[1];
        WebServiceListener<GameHallVersionModel> listener = new WebServiceListener<GameHallVersionModel>() {
            @Override
            public void onRequestSuccess(GameHallVersionModel data) {
                Logger.i("requestGameVersion success");
                setVersionModel(data);
            }

            @Override
            public void onRequestFailed(WebError webError) {
                Logger.i("requestGameVersion failed");
                webError.printStackTrace();
                slotError[0] = webError;
            }
        };
        GameVersionCheckWebService service = new GameVersionCheckWebService(listener);
        WebEngine.getInstance().requestSync(service);
        // Reads the result right after requestSync, so it depends on the listener having fired
        // during that call.
        return slotError[0];
    }

    /**
     * Updates the first entity with this machine type or appends a new one, and relies on init
     * having loaded the model.
     */
    public void updateLocalModelVersion(int machineId, String scriptVer, String resourcesVer) {
        for (GameEntity entity : mModel.getGameScriptList()) {
            if (entity.getMachineType() == machineId) {
                entity.setA_scriptVer(scriptVer);
                entity.setA_resourcesVer(resourcesVer);
                return;
            }
        }
        GameEntity newEntity = new GameEntity();
        newEntity.setMachineType(machineId);
        newEntity.setA_scriptVer(scriptVer);
        newEntity.setA_resourcesVer(resourcesVer);
        mModel.getGameScriptList().add(newEntity);
    }
}
