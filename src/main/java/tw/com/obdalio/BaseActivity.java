/*
 * Base activity that hides the navigation and status bars each time it resumes. From KitKat on it
 * adds immersive sticky mode, so bars the user swipes into view hide again by themselves.
 */
package tw.com.obdalio;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    protected void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
