/*
 * Loads the Arial regular or bold typeface from the app's assets, creating a new Typeface on every
 * call.
 */
package tw.com.obdalio.gameresource.util;

import android.content.Context;
import android.graphics.Typeface;

public class TextUtil {
    public static final Typeface getArial(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "arial.ttf");
    }

    public static final Typeface getArialBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "arialbd.ttf");
    }
}
