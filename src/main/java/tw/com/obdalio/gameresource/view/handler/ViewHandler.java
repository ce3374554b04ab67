package tw.com.obdalio.gameresource.view.handler;

import android.content.Context;
import android.os.Looper;
import android.view.View;

/**
 * An abstract class to handle UI components that is reusable
 */
@Deprecated
public abstract class ViewHandler<T extends View> implements Runnable {
    private Context mContext;
    private T[] mViews;
    private boolean mIsUsed;
    private int mHdlType;

    /**
     * The view must not be null, since its context is read here.
     */
    public ViewHandler(T view) {
        this(view.getContext(), view);
    }

    @SafeVarargs
    public ViewHandler(Context context, T... views) {
        mContext = context;
        mViews = views;
        mIsUsed = false;
        mHdlType = -1;
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * This method can ensure the ViewHandler can be at enable status,
     * use this method should be careful, reset the ViewHandler always
     * can be used immediately.
     *
     */
    public void reset() {
        mIsUsed = false;
    }

    public void start() {
        // Calls are ignored until reset, so repeated handle calls only change fields.
        if (mIsUsed)
            return;

        // Marked used even when no view is available and nothing runs.
        mIsUsed = true;
        if (isMainThread()) {
            exe();
            return;
        }

        T v = getAvaliableView();
        if(v == null)
            return;
        // Off the main thread, the action is queued on that view and exe runs later on the UI
        // thread.
        v.post(this);
    }

    private T getAvaliableView() {
        for (T v : mViews) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected T getView() {
        // Returns the first non-null view, or null if all are null.
        return getAvaliableView();
    }

    protected T[] getViews() {
        return mViews;
    }

    protected int getHandleType() {
        return mHdlType;
    }

    protected void setHandleType(int handleType) {
        mHdlType = handleType;
    }

    protected abstract void exe();

    @Override
    public void run() {
        exe();
    }
}
