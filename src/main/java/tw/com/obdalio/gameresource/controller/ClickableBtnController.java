/*
 * Builds a button from a layout with a background root, a ViewStub for its content and a pressed
 * overlay frame that takes clicks, enabled state and the tag. The root's background is the normal
 * image and the overlay's background the pressed one. enable and disable post their change to the
 * overlay's queue, so it takes effect on the UI thread after the current work there.
 */
package tw.com.obdalio.gameresource.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import tw.com.obdalio.gameresource.R;
import tw.com.obdalio.gameresource.view.ViewController;

public class ClickableBtnController extends ViewController {

    private ViewStub mStub;
    private FrameLayout mPressed;
    private View mRealView;

    public ClickableBtnController(Context context, View view, int resId) {
        super(context, view, resId);

        mStub = (ViewStub) getChildView(R.id.view_clickable_btn_stub);
        mPressed = (FrameLayout) getChildView(R.id.view_clickable_btn_pressed);
    }

    public ClickableBtnController(Context context) {
        super(context, R.layout.view_clickable_btn);

        mStub = (ViewStub) getChildView(R.id.view_clickable_btn_stub);
        mPressed = (FrameLayout) getChildView(R.id.view_clickable_btn_pressed);
    }

    /**
     * A ViewStub can be inflated only once, so this may be called one time per controller; getStub
     * returns null before that call.
     */
    public void setStub(int resId) {
        mStub.setLayoutResource(resId);
        mRealView = mStub.inflate();
    }

    public View getStub() {
        return mRealView;
    }

    public void setPressedResId(int resId) {
        mPressed.setBackgroundResource(resId);
    }

    public void setButtonResId(int resId) {
        getRootView().setBackgroundResource(resId);
    }

    /**
     * Clicks go to the pressed overlay, not to the root.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mPressed.setOnClickListener(l);
    }

    public void enable() {
        mPressed.post(new Runnable() {
            @Override
            public void run() {
                mPressed.setClickable(true);
                mPressed.setEnabled(true);
            }
        });
    }

    public void disable() {
        mPressed.post(new Runnable() {
            @Override
            public void run() {
                mPressed.setClickable(false);
                mPressed.setEnabled(false);
            }
        });
    }

    public void setTag(Object obj) {
        mPressed.setTag(obj);
    }

    public Object getTag() {
        return mPressed.getTag();
    }

}
