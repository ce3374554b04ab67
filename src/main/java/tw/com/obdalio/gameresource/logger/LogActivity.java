package tw.com.obdalio.gameresource.logger;

import android.os.Bundle;

import com.pelviria.utillibs.logger.LoggerController;

import tw.com.obdalio.BaseActivity;

/**
 * A full-screen activity with the engineering mode ("gold finger") of LoggerController, wired as
 * WebViewActivity wires it by hand. Subclasses turn it on with enableGoldFinger and hear it open
 * in onOpenGoldFinger.
 */
public abstract class LogActivity extends BaseActivity implements LoggerController.ILogCallback {
    private LoggerController mLogController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogController = new LoggerController(this, this);
    }

    /**
     * Call from onCreate on; enabling twice keeps one trigger.
     */
    protected void enableGoldFinger() {
        mLogController.enableGoldFinger();
    }

    @Override
    public void onGoldFingerOpen() {
        onOpenGoldFinger();
    }

    protected void onOpenGoldFinger() {
    }
}
