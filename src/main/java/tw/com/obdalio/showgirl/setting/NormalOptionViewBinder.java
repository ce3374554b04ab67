package tw.com.obdalio.showgirl.setting;

import android.view.View;
import android.widget.TextView;

/**
 * The usual slot: the title as text, the icon on the left, as SoundOption sets them on a tap. The
 * slot view must be a TextView.
 */
public class NormalOptionViewBinder implements ViewBinder {
    private static NormalOptionViewBinder binder = new NormalOptionViewBinder();

    static ViewBinder getInstance() {
        return binder;
    }

    protected NormalOptionViewBinder() {
    }

    @Override
    public void bindIcon(View view, Option option) {
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(option.getIconRes(), 0, 0, 0);
    }

    @Override
    public void bindText(View view, Option option) {
        ((TextView) view).setText(option.getTitleRes());
    }

    @Override
    public void bindClickListener(View view, View.OnClickListener l) {
        view.setOnClickListener(l);
    }
}
