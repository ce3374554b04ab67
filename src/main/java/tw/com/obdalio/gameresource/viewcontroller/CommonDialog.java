/*
 * Adds a factory to the library dialog that stores the given message in the dialog's argument
 * bundle under BUNDLE_STRING_MESSAGE.
 */
package tw.com.obdalio.gameresource.viewcontroller;

import android.os.Bundle;

public class CommonDialog extends com.pelviria.viewlibs.CommonDialog {

    private static final String BUNDLE_STRING_MESSAGE = "BUNDLE_STRING_MESSAGE";

    public static CommonDialog getInstance(String message) {
        CommonDialog commonDialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_STRING_MESSAGE, message);
        commonDialog.setArguments(bundle);
        return commonDialog;
    }
}
