package tw.com.obdalio.showgirl.setting;

import android.view.View;

/**
 * Puts an option's text, icon and click listener on a settings slot view.
 */
public interface ViewBinder {
    void bindIcon(View view, Option option);

    void bindText(View view, Option option);

    void bindClickListener(View view, View.OnClickListener l);
}
