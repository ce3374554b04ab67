/*
 * Sets a TextView's text through the base start()/exe() cycle, on the main thread either directly
 * or posted to the view.
 */
package tw.com.obdalio.gameresource.view.handler;

import android.widget.TextView;

@Deprecated
public class TextViewHandler extends ViewHandler<TextView> {
    private static final int HDL_TEXT = 0;
    private String mText;

    public TextViewHandler(TextView tv) {
        super(tv);
    }

    public void handleText(String text) {
        setHandleType(HDL_TEXT);
        mText = text;
        start();
    }

    @Override
    public void exe() {
        switch (getHandleType()) {
            case HDL_TEXT:
                getView().setText(mText);
                break;
        }
    }
}
