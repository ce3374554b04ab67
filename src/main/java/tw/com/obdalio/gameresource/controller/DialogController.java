/*
 * Shows a message panel laid over the activity's content view, with a text line and a row of
 * buttons. Text and visibility changes for show go as messages to a Handler on the main looper,
 * and button views are added by posting to the button list, so both reach the views on the UI
 * thread. Each button carries its which value as a tag, and a click reports that value to one
 * OnClickDialogListener.
 */
package tw.com.obdalio.gameresource.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.obdalio.gameresource.R;
import tw.com.obdalio.gameresource.view.ViewController;
import tw.com.obdalio.gameresource.view.handler.BaseViewHandler;
import tw.com.obdalio.gameresource.view.handler.TextViewHandler;

public class DialogController extends ViewController {
    /**
     * Last text sent by show; lets show skip repeats, and dismiss resets it so the same text can
     * be shown again.
     */
    private String mCurrentText = "";

    private TextView mContent;
    private LinearLayout mBtnList;
    private OnClickDialogListener mDialogListener;

    private static final int HDL_SHOW_DIALOG = 1;
    private static final int HDL_DISMISS_DIALOG = 2;
    private static final int HDL_BTN_TEXT = 3;

    private Handler mHandler;
    /**
     * Runs on the main looper. HDL_BTN_TEXT carries the TextView in obj and a string resource ID
     * in arg1, so setText(int) looks the resource up. Returning false lets the Handler's own
     * handleMessage run too.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HDL_SHOW_DIALOG:
                    mContent.setText((String) msg.obj);
                    getRootView().setVisibility(View.VISIBLE);
                    break;
                case HDL_DISMISS_DIALOG:
                    mContent.setText("");
                    getRootView().setVisibility(View.GONE);
                    break;
                case HDL_BTN_TEXT:
                    ((TextView) msg.obj).setText(msg.arg1);
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mDialogListener != null) {
                // The clicked view is the button's pressed overlay, whose Integer tag buildButton
                // set to the entity's which value.
                int which = (Integer) view.getTag();
                mDialogListener.onClickButton(DialogController.this, which);
            }
        }
    };

    public DialogController(Activity activity) {
        super(activity, R.layout.view_dialog);

        mBtnList = (LinearLayout) getChildView(R.id.view_dialog_btn_list);
        mContent = (TextView) getChildView(R.id.view_dialog_content);

        // Bound to the main looper so message handling touches the views on the UI thread whatever
        // thread built this controller.
        mHandler = new Handler(activity.getMainLooper(), handlerCallback);
        // The root is added to the activity's content frame directly when on the main thread,
        // otherwise by posting to the frame's queue.
        final ViewGroup window = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            window.addView(getRootView());
        } else {
            window.post(new Runnable() {
                @Override
                public void run() {
                    window.addView(getRootView());
                }
            });
        }
    }

    public void setOnClickDialogListener(OnClickDialogListener listener) {
        mDialogListener = listener;
    }

    public void setButton(ButtonEntity... buttons) {
        // The removal is posted before the adds below on the same queue, so it runs first and the
        // new buttons remain. It is posted even while the list looks empty, since adds from an
        // earlier call may still be queued.
        mBtnList.post(new Runnable() {
            @Override
            public void run() {
                mBtnList.removeAllViews();
            }
        });
        // With three buttons and interval s the row has four gaps of s: each button's left margin
        // plus the last button's right margin; weight 1 then splits the remaining width equally.
        int lastIndex = buttons.length - 1;
        for (int i = 0; i < buttons.length; i++) {
            ButtonEntity entity = buttons[i];

            final View button = buildButton(entity);
            int height = getDimen(R.dimen.view_dialog_btn_h);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.CENTER;
            int s = getDimen(R.dimen.view_dialog_btn_interval);
            if (i == lastIndex) {
                params.setMargins(s, 0, s, 0);
            } else {
                params.setMargins(s, 0, 0, 0);
            }
            params.weight = 1F;
            mBtnList.post(new Runnable() {
                @Override
                public void run() {
                    mBtnList.addView(button, params);
                }
            });
        }
    }

    private int getDimen(int resId) {
        return (int) getContext().getResources().getDimension(resId);
    }

    private String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    /**
     * The label is set through a Handler message rather than directly, so the text is applied on
     * the main thread after this method returns.
     */
    private View buildButton(ButtonEntity entity) {
        ClickableBtnController btn = new ClickableBtnController(getContext());
        btn.setOnClickListener(mButtonListener);
        btn.setButtonResId(R.drawable.view_dialog_btn);
        btn.setPressedResId(R.drawable.view_dialog_sel_btn_disable);
        btn.setStub(R.layout.view_dialog_btn_content);
        TextView content = (TextView) btn.getRootView().findViewById(R.id.view_dialog_btn_content);
        // arg1 carries the label's string resource ID, which HDL_BTN_TEXT reads.
        mHandler.obtainMessage(HDL_BTN_TEXT, entity.getButtonText(), -1, content).sendToTarget();
        btn.setTag(entity.getWhich());
        return btn.getRootView();
    }

    public void show(int textResId) {
        show(getContext().getResources().getString(textResId));
    }

    /**
     * Sends a show message only when the text differs from the last one shown, so repeating the
     * same text does not queue it again.
     */
    public void show(String text) {
        if (!mCurrentText.equals(text)) {
            mHandler.obtainMessage(HDL_SHOW_DIALOG, text).sendToTarget();
            mCurrentText = text;
        }
    }

    /**
     * Clears the text and hides the root through the view handlers, then resets mCurrentText so
     * the next show is sent whatever its text.
     */
    public void dismiss() {
        new TextViewHandler(mContent).handleText("");
        new BaseViewHandler(getRootView()).handleVisibility(View.GONE);
        mCurrentText = "";
    }

    public boolean isDisplay() {
        return getRootView().getVisibility() == View.VISIBLE;
    }

    /**
     * Adapts the library ButtonEntity, exposing its text resource ID and which value through the
     * getters that buildButton reads.
     */
    public static class ButtonEntity extends com.pelviria.viewlibs.ButtonEntity {

        public ButtonEntity(int textResId, int which) {
            super(textResId, which);
        }

        @Override
        public int getWhich() {
            return mWhich;
        }

        @Override
        public int getButtonText() {
            return mTextResId;
        }
    }

    public interface OnClickDialogListener {
        void onClickButton(DialogController controller, int which);
    }
}
