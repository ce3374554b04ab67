package tw.com.obdalio.showgirl.setting;

import android.view.View;

/**
 * One entry of the settings menu: its icon and title, how they are put on the slot view, and what
 * a tap does.
 */
public interface Option extends View.OnClickListener {
    int getIconRes();

    int getTitleRes();

    ViewBinder getViewBinder();
}
