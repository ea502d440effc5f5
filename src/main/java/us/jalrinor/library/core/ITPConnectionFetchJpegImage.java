/*
 * Public callback receiving an Android Bitmap on success, or an untyped Object on error.
 */
package us.jalrinor.library.core;

import android.graphics.Bitmap;

public interface ITPConnectionFetchJpegImage {
    void getResult(Bitmap inResult);

    void errorOccurred(Object inError);
}
