/*
 * Holds an activity and an optional root view, and runs actions on the main thread: inline when
 * the caller is already on it, otherwise posted to a main-looper Handler that is created on first
 * use from another thread.
 */
package tw.com.obdalio.gamecore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

public class ViewController {

    private Handler handler;
    private Activity activity;
    private View root;

    public ViewController(Activity activity) {
        // With this constructor root is null, so getView returns null and getChild must not be
        // called.
        this(activity, null);
    }

    public ViewController(Activity activity, int resId) {
        this(activity, LayoutInflater.from(activity).inflate(resId, null));
    }

    public ViewController(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    public View getChild(int resId) {
        return root.findViewById(resId);
    }

    public final Activity getActivity() {
        return activity;
    }

    public final Context getContext() {
        return activity;
    }

    public View getView() {
        return root;
    }

    /**
     * Null until runInMainThread has posted from a thread other than the main one.
     */
    public Handler getHandler() {
        return handler;
    }

    public void runInMainThread(Runnable action) {
        runInMainThread(action, 0);
    }

    /**
     * The delay is ignored on the main thread, where the action runs at once.
     */
    public void runInMainThread(Runnable action, long delayTimeMsec) {
        if (isMainThread()) {
            action.run();
            return;
        }

        if (handler == null) {
            handler = new Handler(getActivity().getMainLooper());
        }
        handler.postDelayed(action, delayTimeMsec);
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
