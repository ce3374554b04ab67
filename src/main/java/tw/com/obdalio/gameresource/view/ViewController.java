/*
 * Holds a root view and exposes its context and lookups of children by id. The root is either
 * found by id inside a given parent or inflated from a layout resource.
 */
package tw.com.obdalio.gameresource.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 根據指定的Layout id來產生對應的image和文字資訊顯示
 *
 */
@Deprecated
public class ViewController {
    private View mRoot;
    private final Context mContext;
    public ViewController(Context context, View parentLayout, int layoutId) {
        mContext = context;
        mRoot = parentLayout.findViewById(layoutId);
    }

    public ViewController(Context context, int layoutId) {
        mContext = context;
        // Inflating with a null root attaches the view to no parent.
        mRoot = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public final Context getContext() {
        return mContext;
    }

    public View getRootView() {
        return mRoot;
    }

    public View getChildView(int layoutId) {
        return mRoot.findViewById(layoutId);
    }
}
