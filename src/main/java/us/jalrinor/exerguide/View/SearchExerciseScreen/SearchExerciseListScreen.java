/*
 * Shows the exercise list in a RecyclerView together with a collapsible filter panel, a filter
 * search box and quick Free and New buttons, and keeps them in step with the filter state held by
 * ExerGuideController. onCreateView binds the views, builds the list adapter before the filter
 * adapter that takes it, and starts with the panel collapsed. onResume registers a local broadcast
 * receiver and calls refreshFilters, and onPause unregisters the receiver. Search picks and the
 * Free, New and clear buttons each update the controller and then call refreshFilters, which
 * rewrites the counter, notifies both adapters and restyles the buttons. searchState records
 * whether the panel is open, and toggleFilter animates the panel's height between 0 and the screen
 * height less a fixed gap.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import java.io.Serializable;
import java.util.ArrayList;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;
import us.jalrinor.exerguide.View.FilterSection;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Needs to be attached to an Activity: onAttach keeps it in activity, which toggleFilter, the menu
 * code and the onboarding code all read without checking for null.
 */
public class SearchExerciseListScreen extends Fragment {
    /**
     * The views from here to exerciseListRecyclerView are assigned by the view binder in
     * onCreateView and nulled by its unbind; they are public so that the binder can set them.
     */
    public Button clearFilterButton;
    public ImageView clearSearchButton;
    public Button filterFreeButton;
    public Button filterNewButton;
    public LinearLayout filterButtonsLayout;
    public View includedFilterLayout;
    public TextView textViewExerciseCounter;
    public AppBarLayout filterAppBarLayout;
    public ProgressBar fetchNewExerciseProgressBar;
    public RelativeLayout fetchNewExerciseProgressBarLayout;
    public AutoCompleteTextView filterSearch;
    public ConstraintLayout filterSearchLayout;
    public RecyclerView exerciseListRecyclerView;
    private Activity activity;
    private BroadcastReceiver receiver;
    private ExerciseAdapter exerciseListAdapter;
    private SearchFilterExpandableListAdapter exerciseKeywordExpandableAdapter;
    private AnimatedExpandableListView exerciseKeywordExpandableListView;
    /**
     * Last height in pixels that the animation gave includedFilterLayout; toggleFilter starts each
     * new animation from this value, so a reversed toggle continues from where the running one
     * stopped.
     */
    private int filterCurrentHeight;
    /**
     * Gap left below the open filter panel: 290 dp converted to pixels with the system display
     * density when the fragment is built, for example 580 px at density 2.0.
     */
    private final int FILTER_DEDUCTED_HEIGHT = Math.round(290 * Resources.getSystem().getDisplayMetrics().density);
    private TextView filterHeader;
    private Button filterApplyButton;
    /**
     * Created empty in setUpFilterList so that toggleFilter can always cancel it before replacing
     * it; this means setUpFilterList has to run before the first toggleFilter.
     */
    private ValueAnimator animator;
    private boolean searchState = false;//false = filter is closed, true = filter is open

    /**
     * Public empty constructor, required so the framework can re-create the fragment. Code
     * should use newInstance().
     */
    public SearchExerciseListScreen() {
    }

    public static SearchExerciseListScreen newInstance() {
        SearchExerciseListScreen fragment = new SearchExerciseListScreen();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
        // The fragment is not resumed yet, so the override skips its notify calls on adapters that
        // do not exist yet.
        this.setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_exercise_list_screen, container, false);
        // Every field has to be bound before any of the setup below uses it.
        ButterKnife.bind(this, view);

        ExerGuideController.shared().setExerciseList();
        ExerGuideController.shared().loadJpegImages();

        this.setFilterAppBarLayout();
        // Order matters: the list adapter created here is passed to the filter adapter in
        // setUpFilterList, and that method also creates animator, filterHeader and
        // filterApplyButton, which setColours and toggleFilter use.
        setUpRecyclerView(view);
        setUpFilterList();

        setFilterSearch();
        setColours();
        // Starts with the panel at height 0 and the search row and quick buttons hidden, matching
        // searchState's initial false.
        toggleFilter(true);
        toggleSearch(true);

        return view;
    }

    private void setFilterSearch() {

        // Each suggestion pairs a filter map with its section's category, so a pick knows which
        // category to add the filter to or remove it from.
        ArrayList<Pair<TPExerciseMap, TPEnums.FilterOptions>> filterSuggestions = new ArrayList();
        for (FilterSection section : ExerGuideController.shared().getMapFilterOptions()) {
            for (TPExerciseMap map : section.getFilters()) {
                filterSuggestions.add(new Pair(map, section.getCategory()));
            }
        }

        filterSearch.setAdapter(new FilterSearchArrayAdapter(getContext(), filterSuggestions));
        // Picking a suggestion toggles that filter: it is removed if already selected in the
        // normal set, otherwise it is added.
        filterSearch.setOnItemClickListener((parent, view, position, id) -> {
            Pair<TPExerciseMap, TPEnums.FilterOptions> item = (Pair<TPExerciseMap, TPEnums.FilterOptions>) parent.getItemAtPosition(position);
            if (ExerGuideController.shared().isFilterSelected(item.first, TPEnums.FilterType.NORMAL))
                ExerGuideController.shared().removeFilter(item.first, item.second, TPEnums.FilterType.NORMAL);
            else
                ExerGuideController.shared().addFilter(item.first, item.second, TPEnums.FilterType.NORMAL);
            ViewUtility.hideSoftKeyboard(this.getView());
            refreshFilters();
            // Clearing the text also reaches afterTextChanged through the bound text watcher,
            // which hides clearSearchButton.
            filterSearch.setText("");
            filterSearch.clearFocus();
        });
    }

    private void refreshFilters() {
        // The clear button is shown while the panel is open, or when at least one filter is
        // selected.
        ViewUtility.showClearFilterButton(clearFilterButton, searchState || ExerGuideController.shared().getTotalFiltersSelected() > 0);
        String selectedFilters = ExerGuideController.shared().generateSelectedFilters(TPEnums.FilterType.NORMAL);
        if (ExerGuideController.shared().isExerciseSortedNew())
            selectedFilters += " sorted by New";

        // The count comes from the list adapter, the filter summary is appended to it, and the
        // joined string is parsed as HTML.
        textViewExerciseCounter.setText(Html.fromHtml(getResources().getString(R.string.ExerciseCountNumberDisplay, exerciseListAdapter.getItemCount()) + selectedFilters));
        exerciseKeywordExpandableAdapter.notifyDataSetChanged();
        exerciseListAdapter.notifyDataSetChanged();

        // When any filter is selected, groups with at least one selected option are expanded and
        // the others collapsed; when none is selected, groups keep their current state.
        if (ExerGuideController.shared().getTotalFiltersSelected() > 0) {
            exerciseKeywordExpandableAdapter.countFilterOptions();
            for (int i = 0; i < exerciseKeywordExpandableAdapter.getGroupCount(); i++) {
                if (exerciseKeywordExpandableAdapter.getFilterOptionsCount()[i] > 0)
                    exerciseKeywordExpandableListView.expandGroup(i);
                else
                    exerciseKeywordExpandableListView.collapseGroup(i);
            }
        }
        refreshFreeButton();
        refreshNewButton();
    }

    private void setFilterAppBarLayout() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) filterAppBarLayout.getLayoutParams();
        // Replaces the app bar's behaviour with one whose drag callback always refuses, so the
        // user cannot drag the bar by touching it; setExpanded calls elsewhere still expand it.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);
    }

    private void setupReceiver() {
        // A new receiver is created on each onResume and the field keeps only the latest one, so
        // onPause has to unregister it before the next onResume replaces it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Intents without an action are dropped here, because a switch on a null String
                // would throw.
                if (intent.getAction() == null || intent.getAction().isEmpty())
                    return;

                switch (intent.getAction()) {
                    case "newTagFetched":
                        // Refreshes the filter options of the map type carried in the extra.
                        TPExerciseMap.MapType mapType =
                                (TPExerciseMap.MapType) intent.getSerializableExtra("newTagFetchedMapType");
                        ExerGuideController.shared().refreshExerciseFilterMap(mapType);

                        break;
                    // Records the exercise once in the controller's failed-image list (the
                    // contains check keeps duplicates out), then falls into the next case.
                    case "exerciseFetchedFailed":
                        Serializable extra = intent.getSerializableExtra("exercise");

                        if (extra instanceof TPExercise) {
                            TPExercise ex = (TPExercise) extra;
                            if (!ExerGuideController.shared().getImageFailedExerciseList().contains(ex))
                                ExerGuideController.shared().addFailedImageDownload(ex);
                        }
                        // falls through to refresh the visible rows showing this exercise

                    case "newFetchedImage":
                        // Only rows on screen are checked; a row is redrawn when the cached
                        // exercise at its position equals the exercise in the intent.
                        Serializable serializable = intent.getSerializableExtra("exercise");

                        if (serializable instanceof TPExercise) {
                            TPExercise exercise = (TPExercise) serializable;
                            if (TrainerPlus.shared().cacheExercises().contains(exercise)) {
                                LinearLayoutManager layoutManager = ((LinearLayoutManager) exerciseListRecyclerView.getLayoutManager());
                                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                                int lastPosition = layoutManager.findLastVisibleItemPosition();
                                // findFirstVisibleItemPosition returns -1 when no row is visible,
                                // and in that case the loop is skipped.
                                if (firstPosition != -1) {
                                    for (int i = firstPosition; i <= lastPosition; i++) {
                                        // Positions are checked against the cached list size; for
                                        // example, visible positions 8 to 12 with a list of 10
                                        // redraw only 8 and 9, and log 10, 11 and 12.
                                        if (i < TrainerPlus.shared().cacheExercises().size() && i >= 0) {
                                            if (exercise.equals(TrainerPlus.shared().cacheExercises().get(i)))
                                                exerciseListAdapter.notifyItemChanged(i);
                                        } else {
                                            TPUtility.logErrorInCrashlytics("Bad app", "Trying to update UI at index outside of exercise list. Index: " + i + ", exercise list size: " + TrainerPlus.shared().cacheExercises().size());
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Redraws every visible row whatever exercise it shows, with the same bounds
                    // check.
                    case "exercise": {
                        // refresh every visible row
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) exerciseListRecyclerView.getLayoutManager());
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        if (firstPosition != -1) {
                            for (int i = firstPosition; i <= lastPosition; i++) {
                                if (i < TrainerPlus.shared().cacheExercises().size() && i >= 0) {
                                    exerciseListAdapter.notifyItemChanged(i);
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Trying to update UI at index outside of exercise list. Index: " + i + ", exercise list size: " + TrainerPlus.shared().cacheExercises().size());
                                }
                            }
                        }
                        break;
                    }
                    // Scrolls to the top before rebinding every row.
                    case "RefreshAdapter":
                        exerciseListRecyclerView.scrollToPosition(0);
                        exerciseListAdapter.notifyDataSetChanged();
                        break;
                    case "startFetchNewExercisesNotification":
                        // View changes are posted to the main looper so they run on the UI thread;
                        // the progress bar restarts at 0 of 100.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            fetchNewExerciseProgressBarLayout.setVisibility(View.VISIBLE);
                            fetchNewExerciseProgressBar.setProgress(0);
                            fetchNewExerciseProgressBar.setMax(100);
                        });
                        break;
                    case "updateFetchNewExercisesNotification":
                        // Updates without the progress extra are ignored; if the max extra is
                        // missing, max is set to 0.
                        if (intent.hasExtra("fetchNewExerciseProgress")) {
                            final int progress = intent.getIntExtra("fetchNewExerciseProgress", 0);
                            final int max = intent.getIntExtra("fetchNewExerciseProgressMax", 0);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                fetchNewExerciseProgressBar.setProgress(progress);
                                fetchNewExerciseProgressBar.setMax(max);
                            });


                        }
                        break;
                    case "endFetchNewExercisesNotification":
                        // Sets the counter to the bare count, dropping the filter summary that
                        // refreshFilters appends, then hides the progress bar on the main thread.
                        textViewExerciseCounter.setText(getResources().getString(R.string.ExerciseCountNumberDisplay, exerciseListAdapter.getItemCount()));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            fetchNewExerciseProgressBarLayout.setVisibility(View.GONE);
                        });
                        break;
                    default:
                        break;
                }
            }

        };
        // Only broadcasts with one of these actions reach onReceive; actions that have no case end
        // in default and do nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newFetchedImage");
        intentFilter.addAction("exerciseFetchedFailed");
        intentFilter.addAction("newTagFetched");
        intentFilter.addAction("RefreshAdapter");
        intentFilter.addAction("favorite");
        intentFilter.addAction("request");
        intentFilter.addAction("exercise");
        intentFilter.addAction("startFetchNewExercisesNotification");
        intentFilter.addAction("updateFetchNewExercisesNotification");
        intentFilter.addAction("endFetchNewExercisesNotification");
        // Registered with the local broadcast manager, so only in-process broadcasts sent through
        // it arrive.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * The Free button is bold and on the selected background while the company's free map is a
     * selected normal filter.
     */
    private void refreshFreeButton() {
        TPExerciseMap freeMap = ExerGuideController.shared().getCompany().freeMap();
        if (ExerGuideController.shared().isFilterSelected(freeMap, TPEnums.FilterType.NORMAL)) {
            filterFreeButton.setBackgroundResource(R.drawable.rounded_filter_tag_button_selected);
            filterFreeButton.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            filterFreeButton.setBackgroundResource(R.drawable.rounded_filter_tag_button);
            filterFreeButton.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * The New button is bold and on the selected background while the controller reports the list
     * sorted by New.
     */
    private void refreshNewButton() {
        if (ExerGuideController.shared().isExerciseSortedNew()) {
            filterNewButton.setBackgroundResource(R.drawable.rounded_filter_tag_button_selected);
            filterNewButton.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            filterNewButton.setBackgroundResource(R.drawable.rounded_filter_tag_button);
            filterNewButton.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // With no attached Activity, the menu is left untouched.
        if (activity != null) {
            // Removes any items already in the menu before adding the filter item.
            menu.clear();
            menuInflater.inflate(R.menu.menu_filter_section, menu);

            menu.findItem(R.id.filterButton).setIcon(ViewUtility.getDrawableIcon(activity, R.drawable.ic_filter_list_white, TPViewUtility.TPColours.defaultBackgroundColour()));
            // The onboarding showcase for the filter icon is queued 500 ms later, and looks up the
            // item's view by id in the activity.
            new Handler().postDelayed(() -> {
                View viewToShow = activity.findViewById(R.id.filterButton);
                OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.searchBarFilter,
                        new FancyShowCaseView.Builder(activity)
                                .title(OnboardingController.ShowCaseEnum.searchBarFilter.showMessage())
                                .focusOn(viewToShow)
                                .build());
            }, 500);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; with any other context, activity stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filterButton) {
            // Passes the state before flipping it: closed (false) shows the search row and opens
            // the panel, and open (true) hides the row and collapses the panel.
            toggleSearch(searchState);
            toggleFilter(searchState);
            searchState = !searchState;
            // Expands the app bar so that the search row is on screen.
            filterAppBarLayout.setExpanded(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only once resumed, which also keeps the call from onCreate away from adapters
        // that do not exist yet.
        if (isVisibleToUser && this.isResumed()) {
            exerciseListAdapter.notifyDataSetChanged();
            exerciseKeywordExpandableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any fetch progress on pause; the next start broadcast shows it again.
        fetchNewExerciseProgressBarLayout.setVisibility(View.GONE);
        // An IllegalArgumentException from unregistering is logged instead of propagating out of
        // onPause.
        try {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    /**
     * true hides the search row and quick buttons with GONE, and false shows them.
     */
    private void toggleSearch(boolean status) {
        this.filterSearchLayout.setVisibility(status ? View.GONE : View.VISIBLE);
        this.filterButtonsLayout.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    private void toggleFilter(boolean status) {
        // When closing, the clear button stays only if some normal filter is selected; when
        // opening, it is always shown.
        if (status) {
            boolean anyFilterSelected = false;
            for (FilterSection section : ExerGuideController.shared().getMapFilterOptions()) {
                for (TPExerciseMap filterModel : section.getFilters()) {
                    boolean isSelected = TrainerPlus.shared().isFilterSelected(filterModel, TPEnums.FilterType.NORMAL);
                    if (isSelected) {
                        anyFilterSelected = true;
                        // This break leaves only the inner loop; later sections are still scanned,
                        // but they cannot reset the flag.
                        break;
                    }
                }
            }
            ViewUtility.showClearFilterButton(clearFilterButton, anyFilterSelected);
        } else
            ViewUtility.showClearFilterButton(clearFilterButton, true);

        // Stops any running animation so two animators never write the height at once.
        this.animator.cancel();
        // A non-zero height is re-read from the layout's measured height; at 0 the panel is
        // closed, so the animation starts from 0.
        if (this.filterCurrentHeight != 0)
            this.filterCurrentHeight = includedFilterLayout.getMeasuredHeight();

        //filter menu is setup not to fill entire screen with ending gap of 290
        int finalHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Closing targets height 0; opening targets the screen height minus the gap, for example
        // 1920 − 580 = 1340 px at density 2.0.
        if (status)
            finalHeight = 0;
        else
            finalHeight = displayMetrics.heightPixels - FILTER_DEDUCTED_HEIGHT;

        // Runs for 1000 ms; each frame sets the layout height, requests a layout pass and stores
        // the value in filterCurrentHeight.
        this.animator = ValueAnimator.ofInt(filterCurrentHeight, finalHeight);
        this.animator.setDuration(1000);
        this.animator.addUpdateListener(valueAnimator -> {
            int animationValue = (int) this.animator.getAnimatedValue();
            includedFilterLayout.getLayoutParams().height = animationValue;
            includedFilterLayout.requestLayout();
            filterCurrentHeight = animationValue;

        });
        this.animator.start();

    }

    private void setColours() {
        this.textViewExerciseCounter.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        this.textViewExerciseCounter.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());

        this.filterSearchLayout.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());

        this.filterHeader.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        filterHeader.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());

        clearFilterButton.setBackgroundColor(TPViewUtility.TPColours.clearFiltersBackgroundColour().getColour());

        this.includedFilterLayout.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        // This cast needs the apply button's background to be a GradientDrawable; only its fill
        // colour is changed.
        GradientDrawable applyButtonShape = (GradientDrawable) filterApplyButton.getBackground();
        applyButtonShape.setColor(TPViewUtility.TPColours.requestMainColour().getColour());
        this.filterApplyButton.setTextColor(TPViewUtility.TPColours.textColorOnDarkBackground().getColour());

        this.filterFreeButton.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());

        // Tints the progress drawable with the main colour using SRC_IN, which keeps the
        // drawable's shape.
        this.fetchNewExerciseProgressBar.getProgressDrawable().setColorFilter(
                TPViewUtility.TPColours.mainColour().getColour(), PorterDuff.Mode.SRC_IN);
    }

    private void setUpRecyclerView(View view) {
        exerciseListRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        exerciseListAdapter = new ExerciseAdapter();
        exerciseListRecyclerView.setAdapter(exerciseListAdapter);
        ((DefaultItemAnimator) exerciseListRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // After 500 ms, the first card gets an onboarding showcase only if its view holder exists,
        // meaning the list has a laid-out row; the search box showcase is added either way.
        new Handler().postDelayed(() -> {
            if (exerciseListRecyclerView.findViewHolderForAdapterPosition(0) != null) {
                RecyclerView.ViewHolder viewToShow =
                        exerciseListRecyclerView.findViewHolderForAdapterPosition(0);
                OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.searchExerciseCard
                        , new FancyShowCaseView.Builder(activity)
                        .focusOn(viewToShow.itemView)
                        .title(OnboardingController.ShowCaseEnum.searchExerciseCard.showMessage())
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .build());
            }
            OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.searchBarFilter,
                    new FancyShowCaseView.Builder(activity)
                            .focusOn(filterSearch)
                            .title(OnboardingController.ShowCaseEnum.searchBarFilter.showMessage())
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .build());
        }, 500);
    }

    private void setUpFilterList() {
        this.filterHeader = includedFilterLayout.findViewById(R.id.filterRowText);
        // The header, close button and apply button all run the same toggle sequence as the menu
        // item.
        filterHeader.setOnClickListener(view -> {
            toggleSearch(searchState);
            toggleFilter(searchState);
            searchState = !searchState;
        });

        ImageView closeButton = includedFilterLayout.findViewById(R.id.closeButton);
        closeButton.setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour());
        closeButton.setOnClickListener(view -> {
            toggleSearch(searchState);
            toggleFilter(searchState);
            searchState = !searchState;
        });

        //setup expandable listview and connect the adapters
        this.exerciseKeywordExpandableListView = includedFilterLayout.findViewById(R.id.filter_exercisemap);
        // The filter adapter receives the list adapter and the counter view, so it can update them
        // directly.
        this.exerciseKeywordExpandableAdapter = new SearchFilterExpandableListAdapter(this.getContext(), exerciseListAdapter, textViewExerciseCounter, TPEnums.FilterType.NORMAL);
        this.exerciseKeywordExpandableListView.setAdapter(exerciseKeywordExpandableAdapter);
        // Tapping a group opens the filter detail screen for that group position; returning true
        // consumes the click, so the group does not expand or collapse itself.
        this.exerciseKeywordExpandableListView.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
            Bundle bundle = new Bundle();
            bundle.putInt(ExerGuideConstants.kPOSITION, groupPosition);
            bundle.putSerializable(ExerGuideConstants.kFILTER_TYPE, TPEnums.FilterType.NORMAL);
            ScreenController.next(ScreenController.ScreenAction.filterDetail, bundle);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return true;
        });

        // The panel starts at height 0, matching filterCurrentHeight.
        includedFilterLayout.getLayoutParams().height = 0;
        this.animator = new ValueAnimator();

        this.filterApplyButton = includedFilterLayout.findViewById(R.id.filterApplyButton);
        // Also expands the app bar, as the menu item does.
        filterApplyButton.setOnClickListener(view -> {
            toggleSearch(searchState);
            toggleFilter(searchState);
            searchState = !searchState;
            filterAppBarLayout.setExpanded(true);
        });
    }

    /**
     * True while the filter panel is open.
     */
    public boolean isFilterOpened() {
        return searchState;
    }

    /**
     * Resets the state to closed before hiding the search row and collapsing the panel, so the
     * next toggle opens it again.
     */
    public void closeFilter() {
        searchState = false;
        toggleSearch(true);
        toggleFilter(true);
        filterAppBarLayout.setExpanded(true);
    }

    public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the button's space in the layout while the text is empty.
        if (!s.toString().equals(""))
            clearSearchButton.setVisibility(View.VISIBLE);
        else
            clearSearchButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        setupReceiver();

        // Brings the counter, the groups and the quick buttons up to the current filter state on
        // every resume.
        refreshFilters();
    }

    public void onClearSearchButtonClick(View clearSearchButton) {
        // Emptying the text hides this button through afterTextChanged.
        filterSearch.setText("");
    }

    public void onClearFilterButtonClick(View view) {
        ExerGuideController.shared().clearExerciseFilters(TPEnums.FilterType.NORMAL);
        // refreshFilters runs before searchState is reset, so the clear button may stay visible at
        // this point; the later toggleFilter(true) hides it because no filter is selected any
        // more.
        exerciseKeywordExpandableAdapter.resetCount();
        refreshFilters();
        for (int i = 0; i < exerciseKeywordExpandableAdapter.getGroupCount(); i++) {
            // Collapses every group with animation, since no group holds a selected option after
            // the clear.
            exerciseKeywordExpandableListView.collapseGroupWithAnimation(i);
        }
        // will collapse previously opened settings
        searchState = false;
        toggleFilter(true);
        toggleSearch(true);
        ViewUtility.hideSoftKeyboard(this.getView());
    }

    public void onFilterFreeButtonClick(View view) {
        // Toggles the company's free map as a normal filter in the miscellaneous category.
        TPExerciseMap freeMap = ExerGuideController.shared().getCompany().freeMap();
        if (ExerGuideController.shared().isFilterSelected(freeMap, TPEnums.FilterType.NORMAL)) {
            ExerGuideController.shared().removeFilter(freeMap, TPEnums.FilterOptions.miscellaneous, TPEnums.FilterType.NORMAL);
        } else
            ExerGuideController.shared().addFilter(freeMap, TPEnums.FilterOptions.miscellaneous, TPEnums.FilterType.NORMAL);
        refreshFilters();
    }

    public void onFilterNewButtonClick(View view) {
        // Sorting changes the row order, so the list jumps to the top; refreshFilters then
        // restyles the New button and adds the sorted-by-New suffix to the counter.
        ExerGuideController.shared().sortExerciseList();
        exerciseListRecyclerView.scrollToPosition(0);
        refreshFilters();
    }
}
