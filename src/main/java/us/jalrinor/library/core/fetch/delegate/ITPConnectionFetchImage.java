/*
 * Callback for an image fetch. Both outcomes carry the TPExercise, so the caller can tie each
 * result to the exercise it asked for.
 */
package us.jalrinor.library.core.fetch.delegate;

import android.graphics.Bitmap;

import us.jalrinor.library.model.TPExercise;

public interface ITPConnectionFetchImage {

    public void success(TPExercise exercise, Bitmap image);
    public void failure(TPExercise exercise, String message);
}
