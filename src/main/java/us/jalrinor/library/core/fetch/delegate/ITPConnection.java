/*
 * Listener with a success callback and a failure callback for each of five operations: fetching a
 * JPEG image, fetching a GIF image, posting exercise user details, posting a favourite exercise id
 * and fetching exercises. Every failure callback carries a String message. Only the JPEG callbacks
 * also pass back the TPExercise, which lets a caller match each result to its request.
 */
package us.jalrinor.library.core.fetch.delegate;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;

import us.jalrinor.library.model.TPExercise;

public interface ITPConnection {

    public void getJpegImageSuccess(TPExercise tpExercise, Bitmap exerciseImage);
    public void getJpegImageFailure(TPExercise tpExercise, String errorMessage);
    public void getGifImageSuccess(InputStream gifInputStream, TPExercise tpExercise);
    public void getGifImageFailure(String errorMessage);

    public void postRequestExerciseUserDetailsSuceess();
    public void postRequestExerciseUserDetailsFailure(String errorMessage);

    public void postFavExerciseIdSuccess();
    public void postFavExerciseIdFailure(String errorMessage);

    public void getExerciseSuccess(ArrayList<TPExercise> exercise);
    public void getExerciseFailure(String errorMessage);
}
