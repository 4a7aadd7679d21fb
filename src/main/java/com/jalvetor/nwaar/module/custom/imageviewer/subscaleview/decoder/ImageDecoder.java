package com.jalvetor.nwaar.module.custom.imageviewer.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for classes that decode a whole image from a Uri.
 */
public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;

}
