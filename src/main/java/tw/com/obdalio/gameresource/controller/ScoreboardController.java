/*
 * Controls a scoreboard bar with home and settings buttons and a stub for its body. Both buttons
 * are ClickableBtnControllers found inside the root, and their clicks go to one ScoreboardListener
 * when one is set. enableHome and enableSetting show or hide a button and attach or detach its
 * click listener together.
 */
package tw.com.obdalio.gameresource.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import tw.com.obdalio.gameresource.R;
import tw.com.obdalio.gameresource.view.ViewController;
import tw.com.obdalio.gameresource.view.handler.BaseViewHandler;

public class ScoreboardController extends ViewController {

    private ViewStub mStub;

    private ClickableBtnController mHome;
    private ClickableBtnController mSetting;

    private ScoreboardListener mScoreboardListener;

    public ScoreboardController(Context context, View view, int resId) {
        super(context, view, resId);

        // The click listeners used here are instance fields declared further down; field
        // initializers run before the constructor body, so they are already set at this point.
        mHome = new ClickableBtnController(context, getRootView(), R.id.view_scoreboard_home);
        mHome.setButtonResId(R.drawable.button_home);
        mHome.setPressedResId(R.drawable.view_scoreboard_sel_btn);
        mHome.setOnClickListener(mOnClickHomeListener);

        mSetting = new ClickableBtnController(context, getRootView(), R.id.view_scoreboard_setting);
        mSetting.setButtonResId(R.drawable.button_settings);
        mSetting.setPressedResId(R.drawable.view_scoreboard_sel_btn);
        mSetting.setOnClickListener(mOnClickSettingListener);

        mStub = (ViewStub) getChildView(R.id.view_scoreboard_stub);
    }

    /**
     * Like any ViewStub, this can be inflated only once.
     */
    public void setStub(int resId) {
        mStub.setLayoutResource(resId);
        mStub.inflate();
    }

    private View.OnClickListener mOnClickHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are dropped.
            if(mScoreboardListener != null)
                mScoreboardListener.onClickHome(v);
        }
    };

    private View.OnClickListener mOnClickSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mScoreboardListener != null)
                mScoreboardListener.onClickSetting(v);
        }
    };

    public void setScoreboardListener(ScoreboardListener listener) {
        mScoreboardListener = listener;
    }

    /**
     * Disabling hides the button with INVISIBLE, which keeps its space in the layout, and drops
     * its click listener; enabling restores mOnClickHomeListener. The enabled state changes in a
     * posted runnable, while visibility goes through BaseViewHandler.
     */
    public void enableHome(boolean clickable) {
        int visibility;
        if (clickable) {
            visibility = View.VISIBLE;
            mHome.enable();
            mHome.setOnClickListener(mOnClickHomeListener);
        } else {
            visibility = View.INVISIBLE;
            mHome.disable();
            mHome.setOnClickListener(null);
        }
        new BaseViewHandler(mHome.getRootView()).handleVisibility(visibility);
    }

    /**
     * Same steps as enableHome, applied to the settings button.
     */
    public void enableSetting(boolean clickable) {
        int visibility;
        if (clickable) {
            visibility = View.VISIBLE;
            mSetting.enable();
            mSetting.setOnClickListener(mOnClickSettingListener);
        } else {
            visibility = View.INVISIBLE;
            mSetting.disable();
            mSetting.setOnClickListener(null);
        }
        new BaseViewHandler(mSetting.getRootView()).handleVisibility(visibility);
    }

    public interface ScoreboardListener {
        void onClickHome(View view);

        void onClickSetting(View view);
    }
}
