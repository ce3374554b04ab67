package com.pelviria.networklibs;

import android.graphics.Bitmap;

/**
 * A WebService whose answer is decoded into a Bitmap (WebEngine.requestImage).
 */
public interface ImageWebService extends WebService {

    void onResponse(Bitmap result);
}
