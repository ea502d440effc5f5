/*
 * Adapter for an animated expandable list on the exercise detail screen. Group 0 is a card showing
 * the exercise image, name, owner, favourite and request buttons and a premium badge. Groups after
 * it show header strings, whose rows come from the map keyed by header. Each time group 0 is
 * built, the card's views are stored in fields and the image source is chosen from what is on
 * disk. Then loadGifImageFor may start a download whose main-thread callbacks write into whichever
 * card views were stored last. Local broadcasts "showShareButton" and "disableShareButton" tell
 * the host screen whether a gif is available to share.
 */
package us.jalrinor.exerguide.View.DetailExerciseScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.core.IFetchGifTPExerciseController;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

public class ExpandableListExerciseDetailAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private List<String> detailExerciseHeader; // headers
    private HashMap<String, List<String>> infoForHeader; // child
    private TPExercise exercise;
    /**
     * These card views are reassigned on every inflation of group 0, so the asynchronous gif
     * callbacks update the newest card rather than a discarded one.
     */
    private ImageView exerciseImageView, loadingImageView, premiumImageIcon;
    private ProgressBar spinner;
    private TextView exerciseName, noInternetInfo, exerciseOwner;
    private Button favoriteButton, requestButton;

    public ExpandableListExerciseDetailAdapter(Context context, TPExercise exercise, List<String> detailExerciseHeader, HashMap<String, List<String>> detailExerciseData) {
        this.context = context;
        this.exercise = exercise;
        this.detailExerciseHeader = detailExerciseHeader;
        this.infoForHeader = detailExerciseData;
        // A null header list becomes empty, so the list still shows one group (the card). The map
        // is not defaulted, so every header must have a key in it.
        if (this.detailExerciseHeader == null) {
            this.detailExerciseHeader = new ArrayList<>();
        }
    }

    @Override
    public int getGroupCount() {
        // The extra group is the card at position 0. For example, 3 headers give 4 groups, and
        // positions 1 to 3 map to header indices 0 to 2.
        return this.detailExerciseHeader.size() + 1;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Set the first group without choldren => to show just the big picture fo the exercise
        if (groupPosition == 0) {
            // The card group has no rows, so expanding it shows nothing below the image.
            return 0;
        }
        // Uses the same minus-one shift as getGroup: position 2 reads the rows stored under the
        // second header.
        return this.infoForHeader.get(this.detailExerciseHeader.get(groupPosition - 1)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Only meaningful for positions 1 and up; position 0 would ask for index -1, and
        // getGroupView never calls this for the card.
        return this.detailExerciseHeader.get(groupPosition - 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.infoForHeader.get(this.detailExerciseHeader.get(groupPosition - 1)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not rely on ids
        // staying tied to the same data.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only within its group, since it is the row position alone.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle;
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView listHeader;
        if (groupPosition != 0) {
            headerTitle = (String) getGroup(groupPosition);
            // Group views are inflated fresh on every call and convertView is ignored, so a
            // recycled card layout is never reused for a header or the reverse.
            convertView = infalInflater.inflate(R.layout.exercise_detail_header, parent, false);
            listHeader = convertView.findViewById(R.id.listHeader);
            listHeader.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            listHeader.setText(headerTitle);
            listHeader.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());
            ImageView header_arrow_image = convertView.findViewById(R.id.groupIndicator);
            // The arrow follows the expansion state passed in by the list: up when open, down when
            // closed.
            if (isExpanded) {
                header_arrow_image.setImageResource(R.drawable.ic_keyboard_arrow_up);
            } else {
                header_arrow_image.setImageResource(R.drawable.ic_keyboard_arrow_down);
            }
        } else {
            // Set the first group with the image
            convertView = infalInflater.inflate(R.layout.exercise_detail_inside, parent, false);
            exerciseImageView = convertView.findViewById(R.id.exerciseImageView);
            loadingImageView = convertView.findViewById(R.id.loadingImageView);
            premiumImageIcon = convertView.findViewById(R.id.premiumImageIcon);
            spinner = convertView.findViewById(R.id.progressBar);
            spinner.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);
            exerciseName = convertView.findViewById(R.id.exerciseNameTextView);
            noInternetInfo = convertView.findViewById(R.id.noInternetInfo);
            exerciseOwner = convertView.findViewById(R.id.exerciseOwner);
            favoriteButton = convertView.findViewById(R.id.favoriteButton);
            requestButton = convertView.findViewById(R.id.requestButton);

            // load exercise info
            exerciseName.setText(exercise.getName());
            exerciseName.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());
            exerciseOwner.setText(exercise.getOwner().getName());
            exerciseOwner.setTextColor(TPViewUtility.TPColours.defaultDarkBackgroundColour().getColour());

            // set gesture detector for double tap
            GestureDetector gdt = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    // check if the exercise is not already in favourite list
                    if (!ExerGuideController.shared().getFavouriteExerciseList().contains(exercise)) {
                        ViewUtility.toggleFavouriteButtonState(context, favoriteButton, requestButton, exercise);
                    }
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent event) {
                    // Returning true for the initial down event keeps the touch stream flowing to
                    // the detector; without it the second tap of a double tap would not arrive.
                    return true;
                }
            });

            // listener for imageview to double tap and add to favourite
            exerciseImageView.setOnTouchListener((view, event) -> gdt.onTouchEvent(event));

            // check button state
            ViewUtility.checkButtonsState(context, favoriteButton, requestButton, exercise);

            // listener for favourite button
            favoriteButton.setOnClickListener(view -> ViewUtility.toggleFavouriteButtonState(context, favoriteButton, requestButton, exercise));

            // listener for request button
            requestButton.setOnClickListener(view -> ViewUtility.toggleRequestButtonState(context, requestButton, favoriteButton, exercise));

            // first check if we have a gif for current exercise
            File gifExercise = TrainerPlus.shared().getFileGifForExercise(exercise);
            // reset no internet text view
            noInternetInfo.setVisibility(ImageView.INVISIBLE);
            // There are three cases. A gif already on disk is shown animated. An exercise recorded
            // as having no gif (see onFail) shows the no-image picture and disables sharing.
            // Otherwise a loading state is shown until the download resolves.
            if (gifExercise.exists()) {
                // for current exercise we have it's gif, show it
                loadingImageView.setVisibility(ImageView.INVISIBLE);
                spinner.setVisibility(ProgressBar.INVISIBLE);
                // The context is cast to Activity, so this adapter must be built with an Activity.
                // Loading is skipped once the activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    Glide.with(context)
                            .asGif()
                            .load(gifExercise)
                            .into(exerciseImageView);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("showShareButton"));
                }
            } else if (ExerGuideController.shared().getNoGifImageExerciseList().contains(exercise)) {
                loadingImageView.setVisibility(ImageView.INVISIBLE);
                spinner.setVisibility(ProgressBar.INVISIBLE);
                Glide.with(context)
                        .load(R.drawable.noeximage)
                        .into(exerciseImageView);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("disableShareButton"));
            } else {
                // for current exercise we don't have it's gif
                loadingImageView.setVisibility(ImageView.VISIBLE);
                spinner.setVisibility(ProgressBar.VISIBLE);
                // load loading image for current exercise
                switch (ExerGuideController.shared().getCompany()) {
                    default:
                        Glide.with(context)
                                .load(R.drawable.trainerplus_loading_image)
                                .into(exerciseImageView);
                        break;
                }
                // if the company has a default image load that too
                File jpegExercise = TrainerPlus.shared().getFileJpegForExercise(exercise);
                if (jpegExercise.exists()) {
                    Glide.with(context)
                            .load(jpegExercise.getPath())
                            .into(exerciseImageView);
                } else {
                    // show our company placeholder image
                    Glide.with(context)
                            .load(R.drawable.trainer_logo)
                            .into(exerciseImageView);
                }
                // check Internet connection
                if (!ExerGuideController.shared().hasInternetConnection()) {
                    loadingImageView.setVisibility(ImageView.INVISIBLE);
                    spinner.setVisibility(ProgressBar.INVISIBLE);
                    exerciseImageView.setVisibility(ImageView.INVISIBLE);
                    noInternetInfo.setVisibility(ImageView.VISIBLE);
                    noInternetInfo.setText(context.getString(R.string.noInternetInfo));
                }
            }
            // check if exercie is premium
            if (ExerGuideController.shared().isExerciseFree(exercise)) {
                premiumImageIcon.setVisibility(ImageView.GONE);
            } else {
                // load icon
                premiumImageIcon.setVisibility(ImageView.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ic_premium)
                        .into(premiumImageIcon);
            }
            // try to load gif from server
            loadGifImageFor(exercise);
        }

        return convertView;
    }

    /**
     * Method to load gif image from server for given TPExercise object
     *
     * @param exercise TPExercise object for which to load the gif
     */
    private void loadGifImageFor(final TPExercise exercise) {
        // Without a connection no request is made, and the card keeps whatever state getGroupView
        // chose.
        if (ExerGuideController.shared().hasInternetConnection()) {
            ExerGuideController.shared().fetchGifImageFor(exercise, new IFetchGifTPExerciseController() {
                @Override
                public void onSuccess(final File fileExercise) {
                    // The result is posted to the main looper because view and Glide updates must
                    // run on the UI thread, whatever thread the callback arrives on.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // check if the activity is still active
                        if (!((Activity) context).isFinishing()) {
                            loadingImageView.setVisibility(ImageView.INVISIBLE);
                            spinner.setVisibility(ProgressBar.INVISIBLE);
                            // Clears any offline message left from an earlier build, since the
                            // download has now succeeded.
                            noInternetInfo.setVisibility(ImageView.INVISIBLE);
                            // show image
                            Glide.with(context)
                                    .asGif()
                                    .load(fileExercise)
                                    .into(exerciseImageView);

                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("showShareButton"));
                        }
                    });
                }

                @Override
                public void onFail(TPEnums.TPExerciseControllerErrors error) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // check if the activity is still active
                        if (!((Activity) context).isFinishing()) {
                            // add exercise to the no gif list
                            ExerGuideController.shared().addNoGifImage(exercise);
                            loadingImageView.setVisibility(ImageView.INVISIBLE);
                            spinner.setVisibility(ProgressBar.INVISIBLE);
                            // show the no exercise image
                            Glide.with(context)
                                    .load(R.drawable.noeximage)
                                    .into(exerciseImageView);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("disableShareButton"));
                        }
                    });
                }
            });
        }
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);
        // All child rows share one layout, so a recycled row view can be reused as is.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.exercise_detail_cell, parent, false);
        }

        TextView txtListChild = convertView.findViewById(R.id.listHeaderInfo);
        // The later setTypeface(Typeface.DEFAULT) replaces this bold style, so the row text ends
        // up in the default typeface.
        txtListChild.setTypeface(null, Typeface.BOLD);
        // An empty string is shown as "None" so the row is never blank.
        txtListChild.setText(childText.isEmpty() ? "None" : childText);
        txtListChild.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());
        txtListChild.setTypeface(Typeface.DEFAULT);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are informational only; tapping them does not select them.
        return false;
    }
}
