/*
 * Shows one workout, with a loading layout while its details are fetched and then a list of
 * exercise cards with optional trainer notes. onCreate reads the selected workout from
 * ExerGuideController and requests its details. On success it builds
 * WorkoutDetailViewExerciseRowAdapter, which also reads its rows from the controller's selected
 * workout, so list positions match indexes into that workout's exercises. A local broadcast
 * receiver refreshes rows when an exercise image arrives or fails, and a Handler polls until the
 * first card exists before starting the onboarding showcase.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.io.Serializable;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * This class represents activity that displays one workout.
 */
public class WorkoutDetailActivity extends AppCompatActivity{
    private BroadcastReceiver receiver;
    /**
     * These view fields are package-private because the ViewBinder assigns them in
     * ButterKnife.bind and clears them on unbind.
     */
    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView toolbarText;
    TextView workoutTrainerNotesHeader;
    CoordinatorLayout workoutLayout;
    ConstraintLayout workoutLoadingLayout;
    ProgressBar workoutLoadingBar;
    ImageView workoutLoadingImageView;

    /**
     * Local reference to the controller's selected workout, re-read after details load; the
     * receiver uses it to map exercises to row positions.
     */
    private TPWorkout selectedWorkout;
    /**
     * Stays null until details load successfully, which is how the receiver tells that there are
     * no rows yet.
     */
    private WorkoutDetailViewExerciseRowAdapter adapter;

    /**
     * Set contentView and intialize button listeners, then get workout details by calling
     * ExerGuideController.shared().getWorkoutDetails
     *
     * @param savedInstanceState contains previous activity state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_detail);
        // Binding must follow setContentView so the ids resolve against this layout, and must come
        // before any view field is touched below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // The content stays hidden and the loading layout is shown until the details callback
        // decides which to reveal.
        workoutLayout.setVisibility(View.GONE);
        workoutLoadingLayout.setVisibility(View.VISIBLE);

        selectedWorkout = ExerGuideController.shared().getSelectedWorkout();
        if (getSupportActionBar()!= null) {
            if (selectedWorkout != null) {
                toolbarText.setText(selectedWorkout.getName());
            }
            // The title is limited to one line and ellipsized at the end, because the action bar's
            // own title is turned off in favour of this TextView.
            toolbarText.setMaxLines(1);
            toolbarText.setEllipsize(TextUtils.TruncateAt.END);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (selectedWorkout!= null) {
            ExerGuideController.shared().getWorkoutDetails(selectedWorkout.getServerId(), new IExerGuideController() {
                @Override
                public void onSuccess() {
                    // Re-read after loading, so the activity holds whatever object the controller
                    // now treats as selected, the same one the adapter reads.
                    selectedWorkout = ExerGuideController.shared().getSelectedWorkout();

                    workoutLayout.setVisibility(View.VISIBLE);
                    workoutLoadingLayout.setVisibility(View.GONE);

                    // The adapter is created only on success; until then the receiver has no
                    // rows to refresh.
                    adapter = new WorkoutDetailViewExerciseRowAdapter(WorkoutDetailActivity.this);
                    recyclerView.setLayoutManager(new LinearLayoutManager(WorkoutDetailActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);

                    final String trainerNotes = selectedWorkout.getTrainerNotes();

                    // An empty notes string hides the header entirely; otherwise the header shows
                    // the notes and a tap opens them in a dialog.
                    if (!trainerNotes.isEmpty()){
                        workoutTrainerNotesHeader.setVisibility(View.VISIBLE);
                        workoutTrainerNotesHeader.setText(trainerNotes);
                        workoutTrainerNotesHeader.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());
                        workoutTrainerNotesHeader.setOnClickListener(view -> {
                            final SimpleTextDialog trainerNotesDialog = new SimpleTextDialog(WorkoutDetailActivity.this, "Workout Trainer Note", trainerNotes);
                            trainerNotesDialog.show();
                        });

                    }else{
                        workoutTrainerNotesHeader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors errors) {
                    workoutLayout.setVisibility(View.GONE);
                    workoutLoadingLayout.setVisibility(View.GONE);

                    final String message;
                    // Only noInternetConnection gets its own message; every other error falls to
                    // the generic one. In both cases, dismissing the dialog finishes the activity.
                    switch (errors){
                        case noInternetConnection:message = "Unable to load workout at the moment, please check your internet connection";
                        break; default: message = "Unable to load workout at the moment, please try again later";
                    }
                    new SimpleTextDialog(WorkoutDetailActivity.this, "Error", message, view -> WorkoutDetailActivity.this.finish()).show();
                }
            });
        } else{
            // With no selected workout, the error is logged and the dialog closes the screen,
            // while the content and loading layouts both stay as set above.
            TPUtility.logErrorInCrashlytics("Bad app", "Selected workout object is null");
            new SimpleTextDialog(WorkoutDetailActivity.this, "Error", "Sorry, an unexpected error occurred. Trainer+ was notified about this error already and it will be fixed soon.", view -> WorkoutDetailActivity.this.finish()).show();
        }

        // These three calls run whether or not a workout was selected. setColours must follow the
        // action bar setup above, because the navigation icon it tints comes from
        // setDisplayHomeAsUpEnabled.
        setColours();
        setReceiver();
        setupOnboarding();
    }

    /**
     * Setup onboarding manager for this screen
     */
    private void setupOnboarding(){
        // Onboarding runs only while the workoutDetail queue is not yet marked done. Each retry
        // calls this method again, so that check is repeated before every new post.
        if (!ExerGuideController.shared().isOnboardingDoneFor(OnboardingController.ShowCaseQueueEnum.workoutDetail.toString())) {

            //retry every second until the first exercise card has been laid out
            new Handler().postDelayed(() -> {
                // Row 0 may not exist yet while details load, so the check posts itself again
                // every 1000 ms until it does, or until the screen is destroyed.
                if (recyclerView.findViewHolderForAdapterPosition(0) != null) {
                    // The first card's itemView is the focus target for the showcase, which is why
                    // the poll waits for adapter position 0 to have a view holder.
                    final View itemView = recyclerView.findViewHolderForAdapterPosition(0).itemView;

                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.workoutExerciseCard
                            , new FancyShowCaseView.Builder(this)
                            .focusOn(itemView)
                            .title(OnboardingController.ShowCaseEnum.workoutExerciseCard.showMessage())
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .build());

                    // The card is queued first and the workoutDetail queue is shown afterwards, so
                    // the new showcase is part of what is displayed.
                    OnboardingController.shared().showQueue(OnboardingController.ShowCaseQueueEnum.workoutDetail);
                } else if (!isDestroyed()) {
                    setupOnboarding();
                }
            }, 1000);
        }
    }


    /**
     * Set ScreenController activity to be this activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ScreenController points at this activity each time it returns
        // to the foreground.
        ScreenController.setActivity(this);
    }

    /**
     * Unregisters receiver from local broadcast manager
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in setReceiver. Both calls reach the same process-wide
        // LocalBroadcastManager, even though one passes getBaseContext and this one passes the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Register a receiver to receive broadcasts on newFetchedImage and exerciseFetchedFailed. Failed exercises are
     * recorded as failed image downloads, and in both cases the visible rows showing the exercise are refreshed with
     * notifyItemChanged on the adapter. This method registers receiver with LocalBroadcastManager.getInstance(getBaseContext())
     */
    private void setReceiver() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final Serializable object = intent.getSerializableExtra("exercise");
                // newFetchedImage needs no bookkeeping and only falls through to the refresh. Any
                // other action returns without refreshing.
                switch (intent.getAction()) {
                    case "newFetchedImage": {
                        break;
                    }
                    case "exerciseFetchedFailed": {
                        if (object instanceof TPTemplateExercise) {
                            // The contains check keeps an exercise from being added twice to the
                            // failed list. The adapter shows its no-image drawable for every
                            // exercise in that list.
                            if (!ExerGuideController.shared().getimageFailedTemplateExerciseList().contains(object)) {
                                ExerGuideController.shared().addFailedImageDownload((TPTemplateExercise) object);
                            }
                        }
                        break;
                    }
                    default:
                        return;
                }

                if (object instanceof TPTemplateExercise) {
                        final TPTemplateExercise potentialExercise = (TPTemplateExercise) object;
                        // Broadcasts for exercises that are not in this workout, or that arrive
                        // before its rows exist, are ignored.
                        if (adapter != null && selectedWorkout.getExercises().contains(potentialExercise)) {


                            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int firstVisibleViewPosition = layoutManager.findFirstVisibleItemPosition();
                            // Example: if visible rows are 3 through 6, positions 3 to 8 are
                            // checked. notifyItemChanged rebinds a matching row, and
                            // onBindViewHolder then picks the downloaded file or the failed-image
                            // drawable.
                            int lastVisibleViewPosition = layoutManager.findLastVisibleItemPosition() + 2;

                            //also refresh the two rows just below the last visible one
                            if (firstVisibleViewPosition != -1) {
                                // The same exercise may appear at several positions, so the loop
                                // notifies every matching row instead of stopping at the first.
                                while (firstVisibleViewPosition <= lastVisibleViewPosition) {
                                    // Positions past the end of the exercise list come from the +2
                                    // extension. For a list of 8, position 8 is logged instead of
                                    // being notified.
                                    if ((firstVisibleViewPosition < selectedWorkout.getExercises().size()) && (firstVisibleViewPosition >= 0)) {
                                        if (potentialExercise.equals(selectedWorkout.getExercises().get(firstVisibleViewPosition))) {
                                            adapter.notifyItemChanged(firstVisibleViewPosition);
                                        }
                                    } else {
                                        TPUtility.logErrorInCrashlytics("Bad app", "Trying to update UI at index outside of workout exercise list. Index: " + firstVisibleViewPosition + ", workout exercise list size: " + ExerGuideController.shared().getSelectedWorkout().getExercises().size());
                                    }
                                    firstVisibleViewPosition++;
                                }

                            }
                        }
                }
            }
        };
        final IntentFilter filter = new IntentFilter("newFetchedImage");
        filter.addAction("exerciseFetchedFailed");
        // Filtering to exactly these two actions means that only they can reach onReceive.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(receiver, filter);
    }

    /**
     * Only one menu option for now, and that is pressing back button
     *
     * @param item back
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled, and only home
        // triggers back navigation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Set various colours for this screen
     * They are taken from TPViewUtility.TPColours -> defaultBackgroundColour, mainColour and mainDarkColour
     */
    private void setColours(){
        toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
        // SRC_ATOP tints the up arrow with the background colour so it contrasts with the main
        // colour of the toolbar.
        toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
        toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        // SRC_IN recolours the indeterminate spinner to the main dark colour while keeping its
        // shape.
        workoutLoadingBar.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);
    }

}
