/*
 * Static helpers for the exercise-guide screens. They tint favourite and request buttons by
 * whether an exercise or workout is in the lists held by ExerGuideController.shared(), and the
 * toggle methods change that membership, repaint both buttons and play a pop animation. The state
 * lives in those controller lists, so a button's colour follows list contents after each check or
 * toggle call. The toggles keep one rule: a request is also a favourite, so adding a request adds
 * the favourite and removing a favourite removes the request. Other helpers pick placeholder
 * images, format durations, build a loading dialog and draw client avatars.
 */
package us.jalrinor.exerguide.View.Utility;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class ViewUtility {

    /**
     * Selects the source list that getExerciseFromList indexes into, so adapters on different
     * screens can share one lookup.
     */
    public enum ExerciseList {
        FAVOURITE,
        REQUEST,
        NORMAL
    }

    public static void setButtonBackgroundColour(Button button, GradientDrawable shape) {

        button.setBackground(shape);

    }

    /**
     * SRC_IN keeps the icon's shape but fills every opaque pixel with the given colour, so a
     * multi-coloured resource comes out as a solid single-colour glyph.
     */
    public static Drawable getDrawableIcon(Context context, int drawable, TPViewUtility.TPColours colour) {
        Drawable drawableImage = ContextCompat.getDrawable(context, drawable);
        // Like the favourite and request icons, this drawable is mutated, so the colour filter
        // applies only to this drawable and not to other uses of the same resource id.
        drawableImage.mutate();
        drawableImage.setColorFilter(colour.getColour(), PorterDuff.Mode.SRC_IN);
        return drawableImage;
    }

    /**
     * Paints the star in the favourite colour when true, otherwise in the default dark colour.
     * SRC_ATOP draws the colour only over the star's opaque pixels. If the resource cannot be
     * loaded, the failure is logged and the button falls back to the logo image, so it is never
     * left blank.
     */
    public static void changeFavouriteIconColors(Context context, Button button, boolean is_favourite) {

        Drawable starIcon = ContextCompat.getDrawable(context, R.drawable.ic_favorite_white);

        if (starIcon != null) {

            TPViewUtility.TPColours colour = is_favourite ? TPViewUtility.TPColours.favouriteMainColour() : TPViewUtility.TPColours.defaultDarkBackgroundColour();

            // Without mutate, the colour filter would be shared by every drawable loaded from this
            // resource, and one toggle would recolour every star on screen.
            starIcon.mutate();
            starIcon.setColorFilter(colour.getColour(), PorterDuff.Mode.SRC_ATOP);
            button.setBackground(starIcon);

        } else {
            TPUtility.logErrorInCrashlytics("No Favourite icon image resources", "R.drawable.ic_favorite_white not available");
            button.setBackgroundResource(R.drawable.trainer_logo);
        }

    }

    /**
     * Same flow as the favourite icon, using the check-circle resource and the request colour.
     */
    public static void changeRequestIconColors(Context context, Button button, boolean is_request) {

        Drawable checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white);

        if (checkIcon != null) {

            TPViewUtility.TPColours colour = is_request ? TPViewUtility.TPColours.requestMainColour() : TPViewUtility.TPColours.defaultDarkBackgroundColour();

            checkIcon.mutate();
            checkIcon.setColorFilter(colour.getColour(), PorterDuff.Mode.SRC_ATOP);
            button.setBackground(checkIcon);
        } else {
            TPUtility.logErrorInCrashlytics("No Request icon image resources", "R.drawable.ic_check_circle_white not available");
            button.setBackgroundResource(R.drawable.trainer_logo);
        }
    }

    /**
     * Either button may be null and is then skipped, so a screen with only one of the two can
     * still use this. Membership is decided by contains, which depends on how TPExercise defines
     * equality.
     */
    public static void checkButtonsState(Context context, Button favouriteButton, Button requestButton, TPExercise exercise) {

        if (favouriteButton != null) {

            boolean is_favourite = ExerGuideController.shared().getFavouriteExerciseList().contains(exercise);

            changeFavouriteIconColors(context, favouriteButton, is_favourite);
        }

        if (requestButton != null) {
            boolean is_request = ExerGuideController.shared().getRequestWorkoutExerciseList().contains(exercise);

            changeRequestIconColors(context, requestButton, is_request);
        }

    }

    /**
     * Workout counterpart of checkButtonsState, reading the controller's workout favourite and
     * request lists instead of the exercise lists.
     */
    public static void checkWorkoutButtonsState(Context context, Button favouriteButton, Button requestButton, TPWorkout workout) {

        if (favouriteButton != null) {

            boolean is_favourite = ExerGuideController.shared().getFavouriteWorkoutList().contains(workout);

            changeFavouriteIconColors(context, favouriteButton, is_favourite);
        }

        if (requestButton != null) {
            boolean is_request = ExerGuideController.shared().getRequestWorkoutList().contains(workout);

            changeRequestIconColors(context, requestButton, is_request);
        }

    }

    /**
     * Combines a scale from zero to full size with a fade from transparent to opaque. Each part is
     * prepared to repeat once in reverse, so the button grows in and then plays back the other
     * way.
     */
    public static void animateHeart(Button favouriteButton) {

        // The two RELATIVE_TO_SELF 0.5 pivots scale around the button's centre rather than its
        // top-left corner.
        ScaleAnimation scaleAnim = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        prepareAnimation(scaleAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        prepareAnimation(alphaAnim);

        AnimationSet favoriteAnimation = new AnimationSet(true); //true = shared interpolator
        favoriteAnimation.addAnimation(alphaAnim);
        favoriteAnimation.addAnimation(scaleAnim);
        // Setting the duration on the set pushes 500 ms down to both child animations, overriding
        // their own values.
        favoriteAnimation.setDuration(500);

        favouriteButton.startAnimation(favoriteAnimation);

    }

    /**
     * Package-private because only animateHeart uses it. It makes a single animation play forward
     * once and then backward once.
     */
    static void prepareAnimation(Animation animation) {

        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);

    }

    /**
     * Returns a drawable id or a negative marker. A file that exists gives -999. A missing file
     * gives the logo when offline. When online, it gives the loading image for trainerPlus or
     * totum, or -1 for any other company.
     */
    public static int getImage(File file) {

        int imageResId = -999;

        if (!file.exists()) {

            if (ExerGuideController.shared().hasInternetConnection()) {

                imageResId = -1;

                switch (ExerGuideController.shared().getCompany()) {
                    case trainerPlus:
                    case totum:

                        imageResId = R.drawable.trainerplus_loading_image;

                        break;
                    default:
                        break;
                }

            } else {
                imageResId = R.drawable.trainerplus_logo;
            }

        }

        return imageResId;
    }

    /**
     * For FAVOURITE, the filtered cache list is used whenever at least one filter is selected, so
     * positions match what the filtered adapter shows. A position of -1, or one past the end, is
     * logged and returns null. For example, position 3 in a list of size 3 is out of range. A
     * valid position also stores the exercise as the controller's selected exercise.
     */
    public static TPExercise getExerciseFromList(int adapterPosition, ExerciseList list) {

        ArrayList<TPExercise> exerciseList = null;

        switch (list) {
            case NORMAL:
                exerciseList = TrainerPlus.shared().cacheExercises();
                break;

            case FAVOURITE:
                if (ExerGuideController.shared().getTotalFavouriteFilterSelected() > 0)
                    exerciseList = ExerGuideController.shared().getCacheFavouriteExerciseList();
                else
                    exerciseList = ExerGuideController.shared().getFavouriteExerciseList();

                break;

            case REQUEST:
                exerciseList = ExerGuideController.shared().getRequestWorkoutExerciseList();
                break;
        }

        TPExercise selectedExercise = null;

        if (adapterPosition == -1) {
            TPUtility.logErrorInCrashlytics("validateExercisePosition", "Adapter position is -1");
        } else {
            if (adapterPosition < exerciseList.size()) {
                selectedExercise = exerciseList.get(adapterPosition);
                ExerGuideController.shared().setSelectedExercise(selectedExercise);
            } else {

                TPUtility.logErrorInCrashlytics("validateExercisePosition", "Adapter position selected is bigger than the " + list + " Index position: " + adapterPosition + " list count: " + exerciseList.size());

            }
        }

        return selectedExercise;
    }

    public static void showClearFilterButton(Button button, boolean is_visible) {
        button.setVisibility(is_visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives m:ss below an hour and h:mm:ss from an hour up; values under 60 always show a 0
     * minute. Examples: 45 gives "0:45", 125 gives "2:05", 60 gives "1:00", and 3725 gives 62
     * minutes, which splits into "1:02:05".
     */
    @NonNull
    public static String convertSecondstoDisplayTimeFormat(long value) {
        String timeLength;

        if (value > 59) {
            long seconds = value;
            long minutes = seconds / 60;
            if (minutes > 59) {
                long hours = minutes / 60;
                minutes = minutes % 60;
                seconds = seconds % 60;
                timeLength = String.format("%d:%02d:%02d", hours, minutes, seconds);
            } else {
                // Here minutes is below 60 and is printed without padding; only the seconds are
                // zero-padded.
                timeLength = String.format("%d:%02d", minutes, value % 60);
            }
        } else {
            timeLength = String.format("0:%02d", value);
        }

        return timeLength;
    }

    /**
     * Builds a full-screen dialog with a tinted spinner and returns it unshown, so the caller must
     * call show() and later dismiss it. The branded loading image is set only for trainerPlus and
     * totum; other companies keep whatever the layout provides.
     */
    public static AlertDialog loadingScreen(Context context) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_screen, null);
        dialogBuilder.setView(dialogView);

        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        ImageView loadingImageView = dialogView.findViewById(R.id.loadingImageView);

        TPEnums.PartnerCompany partnerCompany = ExerGuideController.shared().getCompany();

        switch (partnerCompany) {
            case trainerPlus:
            case totum:
                loadingImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trainerplus_loading_image));
                break;
            default:
                break;
        }

        // Tints the spinner's indeterminate drawable in place with the main dark colour.
        progressBar.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        //Creating the dialog
        AlertDialog dialog = dialogBuilder.create();
        // requestWindowFeature must run before the dialog's content is installed. Calling it right
        // after create() and before show() keeps it within that window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;

    }

    //Applying hide soft keyboard
    public static void hideSoftKeyboard(View view) {

        //Getting the input method manager
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        //If the manager is not null, then hide the keyboard
        if (null != manager) {
            // A flags value of 0 hides the keyboard whether it was opened explicitly or
            // implicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the upper-cased first letter of the name, or "-" when the name is empty. The
     * background circle is chosen from the last decimal digit of clientId. The ten entries repeat
     * five colours, so digits d and d+5 share a colour. For example, clientId 1237 ends in 7,
     * which gives circles[7], the deep pink circle.
     */
    public static void setupAvatarCircle(Context context, String first_name, int clientId, TextView avatarInitialsTextView, ImageView avatarImageView) {

        int[] circles = {

                R.drawable.circle_navy,
                R.drawable.circle_snow_pee_yellow,
                R.drawable.circle_deep_pink,
                R.drawable.circle_rock_grey,
                R.drawable.circle_violet,
                R.drawable.circle_navy,
                R.drawable.circle_snow_pee_yellow,
                R.drawable.circle_deep_pink,
                R.drawable.circle_rock_grey,
                R.drawable.circle_violet,

        };

        String firstLetter = "-";

        if (!first_name.isEmpty()) {
            firstLetter = first_name.substring(0,1).toUpperCase();
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "firstName variable is empty.");
        }

        avatarInitialsTextView.setText(firstLetter);

        String clientIdString = String.valueOf(clientId);

        if (!clientIdString.isEmpty()) {
            String lastDigit = clientIdString.substring(clientIdString.length() - 1);

            avatarImageView.setImageDrawable(ContextCompat.getDrawable(context, circles[Integer.valueOf(lastDigit)]));
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "clientId variable is empty.");

            avatarImageView.setImageDrawable(ContextCompat.getDrawable(context, circles[0]));
        }
    }

    /**
     * If the controller has an avatar file for this client, Glide draws it circle-cropped and the
     * initials are hidden. Otherwise the initials and the coloured circle are used. The memory and
     * disk caches are skipped so a replaced file at the same path is re-read instead of showing a
     * stale image.
     */
    public static void setUserImage(Context context, String first_name, int clientId, ImageView avatarImageView, TextView avatarInitialsTextView) {

        File image_file = ExerGuideController.shared().getClientsAvatarFor(clientId);

        if (image_file.exists()) {
            Glide.with(context)
                    .load(image_file)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(avatarImageView);

            avatarInitialsTextView.setVisibility(View.GONE);
        } else {
            avatarInitialsTextView.setVisibility(View.VISIBLE);
            setupAvatarCircle(context, first_name, clientId, avatarInitialsTextView, avatarImageView);
        }

    }

    /**
     * If the exercise is already a favourite, it is removed, and any request for it is removed as
     * well, since a request implies a favourite. Otherwise it is added as a favourite, and the
     * request state is left as it is. The favourite button always animates; the request button
     * animates only when its request is cleared.
     */
    public static void toggleFavouriteButtonState(Context context, Button favouriteButton, Button requestButton, TPExercise exercise) {

        boolean is_favourite = ExerGuideController.shared().getFavouriteExerciseList().contains(exercise);
        boolean is_request = ExerGuideController.shared().getRequestWorkoutExerciseList().contains(exercise);

        if (is_favourite) {

            ExerGuideController.shared().removeFavouriteExercise(exercise);
            changeFavouriteIconColors(context, favouriteButton, false);

            if (is_request) {
                ExerGuideController.shared().removeRequestWorkoutExercise(exercise);
                changeRequestIconColors(context, requestButton, false);

                animateHeart(requestButton);
            }

        } else {

            ExerGuideController.shared().addFavouriteExercise(exercise);
            changeFavouriteIconColors(context, favouriteButton, true);

        }

        animateHeart(favouriteButton);

    }

    /**
     * Removing a request leaves the favourite in place. Adding a request first adds the favourite
     * if it is missing, animating that button too. The request button always animates.
     */
    public static void toggleRequestButtonState(Context context, Button requestButton, Button favouriteButton, TPExercise exercise) {

        boolean is_favourite = ExerGuideController.shared().getFavouriteExerciseList().contains(exercise);
        boolean is_request = ExerGuideController.shared().getRequestWorkoutExerciseList().contains(exercise);

        if (is_request) {

            ExerGuideController.shared().removeRequestWorkoutExercise(exercise);
            changeRequestIconColors(context, requestButton, false);

        } else {

            if (!is_favourite) {
                ExerGuideController.shared().addFavouriteExercise(exercise);
                changeFavouriteIconColors(context, favouriteButton, true);

                animateHeart(favouriteButton);
            }

            ExerGuideController.shared().addRequestWorkoutExercise(exercise);
            changeRequestIconColors(context, requestButton, true);

        }

        animateHeart(requestButton);

    }

    /**
     * Workout counterpart of toggleFavouriteButtonState, with the same rule that removing a
     * favourite also removes the request.
     */
    public static void toggleWorkoutFavouriteButtonState(Context context, Button favouriteButton, Button requestButton, TPWorkout workout) {

        boolean is_favourite = ExerGuideController.shared().getFavouriteWorkoutList().contains(workout);
        boolean is_request = ExerGuideController.shared().getRequestWorkoutList().contains(workout);

        if (is_favourite) {

            ExerGuideController.shared().removeFavouriteWorkout(workout);
            changeFavouriteIconColors(context, favouriteButton, false);

            if (is_request) {
                ExerGuideController.shared().removeRequestWorkout(workout);
                changeRequestIconColors(context, requestButton, false);

                animateHeart(requestButton);
            }

        } else {

            ExerGuideController.shared().addFavouriteWorkout(workout);
            changeFavouriteIconColors(context, favouriteButton, true);

        }

        animateHeart(favouriteButton);

    }

    /**
     * Workout counterpart of toggleRequestButtonState, with the same rule that adding a request
     * also adds the favourite.
     */
    public static void toggleWorkoutRequestButtonState(Context context, Button requestButton, Button favouriteButton, TPWorkout workout) {

        boolean is_favourite = ExerGuideController.shared().getFavouriteWorkoutList().contains(workout);
        boolean is_request = ExerGuideController.shared().getRequestWorkoutList().contains(workout);

        if (is_request) {

            ExerGuideController.shared().removeRequestWorkout(workout);
            changeRequestIconColors(context, requestButton, false);

        } else {

            if (!is_favourite) {
                ExerGuideController.shared().addFavouriteWorkout(workout);
                changeFavouriteIconColors(context, favouriteButton, true);

                animateHeart(favouriteButton);
            }

            ExerGuideController.shared().addRequestWorkout(workout);
            changeRequestIconColors(context, requestButton, true);

        }

        animateHeart(requestButton);

    }

    /**
     * Builds the analytics properties for an exercise. The object id is turned into a string by
     * concatenation. If a put fails, the exception is logged and whatever was already added is
     * still returned, so the caller always receives an object.
     */
    public static JSONObject exerciseDetailForMixPanel (TPExercise exercise) {
        JSONObject exerciseDetail = new JSONObject();
        try {
            exerciseDetail.put("Exercise ID", ""+exercise.getObjectId());
            exerciseDetail.put("Exercise Name", exercise.getName());

        } catch (Exception exception) {
            TPUtility.logErrorInCrashlytics(exception);
        }

        return exerciseDetail;
    }

}
