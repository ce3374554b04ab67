/*
 * Base activity that keeps the app full screen. A shared runnable sets the hiding flags through a
 * main-thread handler, and it is posted on resume, on every focus change and whenever the system
 * UI visibility changes. Because of that, bars the user brings back are hidden again on the next
 * message loop pass.
 */
package tw.com.obdalio;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivityV2 extends FragmentActivity {
    /**
     * A no-argument Handler binds to the Looper of the thread creating it, which for an activity
     * is the main thread, so posted hides run there.
     */
    protected Handler mHandler = new Handler();
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // The layout flags keep content sized as if the bars were gone, so hiding or showing
            // them does not shift the layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                // Posting, rather than setting flags inside this callback, defers the re-hide
                // until the current visibility change has finished.
                mHandler.post(mHideRunnable);
            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBarFromHandler();
    }

    protected void hideNavigationBarFromHandler() {
        mHandler.post(mHideRunnable);
    }

    protected void hideNavigationBar() {
        // Sets the flags synchronously and without the layout flags, unlike the posted runnable.
        getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, for example when a dialog opens or closes over
        // the activity.
        mHandler.post(mHideRunnable);
    }
}
