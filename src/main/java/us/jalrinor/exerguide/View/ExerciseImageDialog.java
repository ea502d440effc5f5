/*
 * Shows one exercise's animated image in a cancellable dialog, choosing what to display from local
 * files and the controller's state. A GIF already on disk is shown at once, and an exercise
 * already known to have no GIF gets a placeholder. Otherwise a loading state with the cached JPEG
 * or a logo is shown, or an offline message when there is no connection. When online, a GIF fetch
 * is then started in every case, and its callbacks swap in the GIF or the placeholder on the main
 * thread.
 */
package us.jalrinor.exerguide.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.core.IFetchGifTPExerciseController;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

public class ExerciseImageDialog extends Dialog
{
    // Views
    ImageView exerciseImageView;
    ImageView loadingImageView;
    ProgressBar spinner;
    TextView noInternetInfo;

    // Data
    private TPExercise selectedExercise;

    public ExerciseImageDialog(Context context, TPExercise selectedExercise)
    {
        super(context);

        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(context, R.layout.dialog_exercise_image, null);
        this.setContentView(view);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        // Binds the fields from the inflated view; the spinner tint below needs these fields to be
        // set first.
        ButterKnife.bind(this, view);

        // Set spinner colour from Current TrainerPlus Style
        spinner.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);

        // Set data
        this.selectedExercise = selectedExercise;

        File gifImage = TrainerPlus.shared().getFileGifForExercise(selectedExercise);

        noInternetInfo.setVisibility(View.INVISIBLE);

        // If file exists already, just set it.
        if(gifImage.exists())
        {
            loadingImageView.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.INVISIBLE);
            Glide.with(context).asGif().load(gifImage).into(exerciseImageView);
        }

        // Else we need to download GIF
        else
        {
            // Exercises whose earlier fetch failed are listed by the controller, so they go
            // straight to the placeholder and skip the loading state.
            if (ExerGuideController.shared().getNoGifImageExerciseList().contains(selectedExercise))
            {
                loadingImageView.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);
                Glide.with(context).load(R.drawable.noeximage).into(exerciseImageView);
            }
            else
            {
                // Set Spinner & Loading Text
                loadingImageView.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);

                // Get Company from current build
                switch (ExerGuideController.shared().getCompany())
                {
                    case totum:
                        Glide.with(context).load(R.drawable.trainerplus_loading_image).into(exerciseImageView);
                        break;
                    default:
                        Glide.with(context).load(R.drawable.trainerplus_loading_image).into(exerciseImageView);
                        break;
                }

                // Check to see if there is no GIF yet so set logo jpeg image (if there is one)
                File jpegImageFile = TrainerPlus.shared().getFileJpegForExercise(selectedExercise);
                // These loads target the same view as the loading image above, so the cached JPEG,
                // or the logo when no JPEG exists, is what stays shown while the GIF downloads.
                if (jpegImageFile.exists())
                {
                    Glide.with(context).load(jpegImageFile.getPath()).into(exerciseImageView);
                }
                else
                {
                    Glide.with(context).load(R.drawable.trainer_logo).into(exerciseImageView);
                }

                // When offline with no GIF on disk, every image view and the spinner are hidden
                // and only the message is shown.
                if (!ExerGuideController.shared().hasInternetConnection())
                {
                    loadingImageView.setVisibility(View.INVISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    exerciseImageView.setVisibility(View.INVISIBLE);
                    noInternetInfo.setVisibility(View.VISIBLE);
                    noInternetInfo.setText(context.getString(R.string.noInternetInfo));
                }
            }
        }

        // If they have internet connection, check for GIF's
        if (ExerGuideController.shared().hasInternetConnection())
        {
            // The fetch is requested even when the GIF file already existed above.
            ExerGuideController.shared().fetchGifImageFor(selectedExercise, new IFetchGifTPExerciseController()
            {
                @Override
                public void onSuccess(File file)
                {
                    // The work is posted to the main looper because views must be changed on the
                    // UI thread. The isShowing check skips the update once the dialog has been
                    // dismissed.
                    new Handler(Looper.getMainLooper()).post(() ->
                    {
                        if(ExerciseImageDialog.this.isShowing())
                        {
                            loadingImageView.setVisibility(View.INVISIBLE);
                            spinner.setVisibility(View.INVISIBLE);
                            noInternetInfo.setVisibility(View.INVISIBLE);
                            Glide.with(getContext()).asGif().load(file).into(exerciseImageView);
                        }
                    });
                }

                @Override
                public void onFail(TPEnums.TPExerciseControllerErrors error)
                {
                    new Handler(Looper.getMainLooper()).post(() ->
                    {
                        if(ExerciseImageDialog.this.isShowing())
                        {
                            // Records the failure so that later dialogs for this exercise skip the
                            // download. Because this sits inside the isShowing check, nothing is
                            // recorded if the dialog was closed first.
                            ExerGuideController.shared().addNoGifImage(selectedExercise);
                            loadingImageView.setVisibility(View.INVISIBLE);
                            spinner.setVisibility(View.INVISIBLE);
                            Glide.with(getContext()).load(R.drawable.noeximage).into(exerciseImageView);
                        }
                    });
                }
            });
        }
    }
}
