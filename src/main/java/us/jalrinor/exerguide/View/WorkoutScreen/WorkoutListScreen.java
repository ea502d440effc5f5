/*
 * Fragment that shows the workout list in a RecyclerView, with a collapsible filter panel above
 * it, a tag search box and a free-workout filter button. Filter selections live in the shared
 * ExerGuideController. Search picks, the free button and the clear button change that state and
 * then call refreshWorkoutFilters, which redraws the filter groups, the list and the count text
 * from it. Workouts are fetched through fetchWorkout. Progress and new items arrive as the local
 * broadcasts "workout" and "workoutProgress". A receiver registered in onResume and removed in
 * onPause turns them into list updates and a progress bar, and once fetching completes it shows
 * the filter menu item and the onboarding showcases. onAttach must set activity before
 * onCreateView runs, because the adapters, dialogs and broadcasts use it.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.animation.ObjectAnimator;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import net.cachapa.expandablelayout.ExpandableLayout;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Class/Controller for displaying all the workout Menu
 */
public class WorkoutListScreen extends Fragment {
    public ExpandableLayout expandableFilterLayout;
    public RecyclerView workoutRecyclerView;
    public RelativeLayout filterHeading;
    public View includedFilterLayout;
    public TextView filterHeader;
    public Button workoutClearFilterButton;
    public AppBarLayout filterAppBarLayout;
    public Button filterApplyButton;
    public ProgressBar workoutLoadingBar;
    public ImageView workoutLoadingImageView;
    public ConstraintLayout workoutLoadingLayout;
    public LinearLayout workoutFetchLayout;

    public AutoCompleteTextView workoutFilterSearch;
    public ImageView workoutClearSearchButton;
    public TextView workoutFetchTextView;
    public TextView workoutCounterTextView;
    public ProgressBar workoutFetchProgressBar;
    /**
     * The panel margin is 190 dp converted to pixels with the system display density. At density
     * 2.0 this is 380 px, which toggleWorkoutFilter subtracts from the screen height.
     */
    private final int FILTER_DEDUCTED_HEIGHT = Math.round(190 * Resources.getSystem().getDisplayMetrics().density);
    /**
     * This is set only in onAttach and stays null before then. The asynchronous callbacks
     * therefore check it before use.
     */
    private Activity activity;
    /**
     * This list and workoutFilterFreeButton live inside includedFilterLayout and are found there
     * in onCreateView, not by the binder.
     */
    private AnimatedExpandableListView workoutAnimatedExpandableListView;
    private WorkoutListAdapter workoutListAdapter;
    private WorkoutFilterExpandableAdapter workoutFilterExpandableAdapter;
    private Button workoutFilterFreeButton;
    private BroadcastReceiver workoutNotificationReceiver;
    /**
     * Assigned in onCreateOptionsMenu and made visible by the progress receiver when fetching
     * completes.
     */
    private MenuItem filterMenuItem;

    /**
     * Callers build this fragment through newInstance; the system also needs this public
     * constructor to recreate it.
     */
    public WorkoutListScreen() {}

    public static WorkoutListScreen newInstance() {
        return new WorkoutListScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu, onCreateOptionsMenu and onOptionsItemSelected would not be
        // called for this fragment.
        setHasOptionsMenu(true);
        // Calling this here is harmless: isResumed() is false in onCreate, so the override does
        // not touch workoutListAdapter, which is still null.
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_screen, container, false);
        // Binding must come first, because every setup call below reads the bound fields.
        ButterKnife.bind(this, view);
        workoutAnimatedExpandableListView = includedFilterLayout.findViewById(R.id.filter_exercisemap);
        workoutFilterFreeButton = includedFilterLayout.findViewById(R.id.workoutFilterFreeButton);
        // The recycler setup must run before setWorkoutFilterLayout, which passes
        // workoutListAdapter into the filter adapter.
        setWorkoutRecyclerView();
        setWorkoutFilterLayout();
        setColours();
        // The filter heading and the clear-filter button start hidden; toggleWorkoutFilter and the
        // clear handler control the button from then on.
        filterHeading.setVisibility(View.GONE);
        workoutClearFilterButton.setVisibility(View.GONE);
        setFilterAppBarLayout();
        setWorkoutSearch();
        setWorkoutFreeButton();
        return view;
    }

    private void setWorkoutFreeButton() {
        // Clicking toggles the company's free tag under the miscellaneous category: a selected tag
        // is removed, otherwise it is added. The filters are then redrawn and the soft keyboard
        // hidden.
        workoutFilterFreeButton.setOnClickListener(view -> {
            TPWorkoutTag free = ExerGuideController.shared().getCompany().freeWorkoutTag();
            if (ExerGuideController.shared().isWorkoutFilterSelected(free)) {
                ExerGuideController.shared().removeWorkout(free, TPEnums.WorkoutFilterOptions.miscellaneous);
            } else {
                ExerGuideController.shared().addWorkout(free, TPEnums.WorkoutFilterOptions.miscellaneous);
            }
            refreshWorkoutFilters();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        });
    }

    private void setWorkoutSearch() {
        // The adapter's items are pairs of a tag and its filter category, which the item listener
        // casts back and uses for add or remove.
        WorkoutTagsSearchAdapter workoutTagsSearchAdapter = new WorkoutTagsSearchAdapter(activity);
        workoutFilterSearch.setAdapter(workoutTagsSearchAdapter);
        workoutFilterSearch.setOnItemClickListener((adapterView, view, position, l) -> {
            Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions> pairedTag = (Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>) adapterView.getItemAtPosition(position);
            // The query is cleared before the toggle. That also fires the text watcher, which
            // hides the clear-search button.
            workoutFilterSearch.setText("");
            // Picking a tag that is already selected deselects it, so the search box works as a
            // toggle as well as an add.
            if (ExerGuideController.shared().isWorkoutFilterSelected(pairedTag.first)) {
                ExerGuideController.shared().removeWorkout(pairedTag.first, pairedTag.second);
            } else {
                ExerGuideController.shared().addWorkout(pairedTag.first, pairedTag.second);
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            refreshWorkoutFilters();

        });
    }

    public void fetchWorkout() {
        // The full-screen loader is shown only when the list is empty, so a later fetch leaves
        // existing items visible. It is skipped entirely when the adapter does not exist yet.
        if (workoutListAdapter != null && workoutListAdapter.getItemCount() == 0)
            showWorkoutLoading(true);
        // No new fetch starts while one is marked loading. The progress receiver clears that flag
        // with setWorkoutLoading(false) once fetching completes.
        if (!ExerGuideController.shared().isWorkoutLoading()) {
            ExerGuideController.shared().fetchWorkouts(new IExerGuideController() {
                @Override
                public void onSuccess() {
                    // showWorkoutLoading moves to the UI thread itself, so it can be called
                    // directly from this callback.
                    showWorkoutLoading(false);
                    if (activity != null) {
                        // These two broadcasts reach this fragment's own receiver only while it is
                        // registered, that is, between onResume and onPause.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("workout"));
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("workoutProgress"));
                        // UI work is posted with runOnUiThread, which runs it at once on the main
                        // thread or queues it there otherwise.
                        activity.runOnUiThread(() -> {
                            refreshWorkoutFilters();
                        });
                    }
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors error) {
                    showWorkoutLoading(false);
                    if (activity != null) {
                        // On failure the loader is hidden and an error dialog is shown; nothing
                        // retries the fetch.
                        activity.runOnUiThread(() -> {
                            final SimpleTextDialog dialog = new SimpleTextDialog(activity,
                                    "Error", "Sorry unable to load workouts at the moment. Please try later.");
                            dialog.setOkButtonOnClickListener(view -> dialog.dismiss());
                            dialog.show();
                        });
                    }
                }
            });
        }
    }

    private void setFilterAppBarLayout() {
        // The cast requires the app bar's parent to be a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) filterAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        // A drag callback that always returns false stops the user from dragging the app bar by
        // touching it; scrolling content is unaffected by this callback.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        layoutParams.setBehavior(behavior);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created and registered on each resume. The refresh then brings the
        // list in line with filter changes made on other screens, such as the filter detail
        // screen.
        registerForWorkoutListChangeNotification();
        refreshWorkoutFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with the registration in onResume, so at most one
        // receiver is active at a time.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(workoutNotificationReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check keeps this from touching workoutListAdapter before onCreateView has
        // created it.
        if (isVisibleToUser && isResumed()) {
            workoutListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (activity != null) {
            // The menu is cleared before inflating, so this fragment's filter item replaces any
            // items already in the menu.
            menu.clear();
            inflater.inflate(R.menu.menu_filter_section, menu);
            filterMenuItem = menu.findItem(R.id.filterButton);
            filterMenuItem.setIcon(ViewUtility.getDrawableIcon(activity, R.drawable.ic_filter_list_white, TPViewUtility.TPColours.defaultBackgroundColour()));
            // The filter item stays hidden until the workout fetch progress reports complete. The
            // progress receiver shows it at that point.
            filterMenuItem.setVisible(ExerGuideController.shared().isWorkoutFetchProgressCompleted());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filterButton) {
            toggleWorkoutFilter();
        }
        // The superclass result is returned, so the filter click is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves activity null, and the null checks elsewhere
        // then skip their work.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public void onWorkoutClearSearchButton(View view) {
        // Emptying the text fires the text watcher, which hides this clear-search button.
        workoutFilterSearch.setText("");
    }

    public void onFilterApplyButtonClick(View button) {
        toggleWorkoutFilter();
    }

    public void onClearWorkoutFilterButtonClick(View view) {
        // The shared filter state is cleared first, then every group is collapsed, the panel is
        // closed if open, and the clear button is hidden in either case.
        ExerGuideController.shared().clearWorkoutFilterState();
        for (int i = 0; i < workoutFilterExpandableAdapter.getGroupCount(); i++)
            workoutAnimatedExpandableListView.collapseGroup(i);
        if (expandableFilterLayout.isExpanded()) {
            expandableFilterLayout.collapse();
            ViewUtility.showClearFilterButton(workoutClearFilterButton, false);
        } else {
            ViewUtility.showClearFilterButton(workoutClearFilterButton, false);
        }
        refreshWorkoutFilters();
    }

    /**
     * Both adapters are notified before the counts are read, so the item count used in the text
     * reflects the current filters.
     */
    private void refreshWorkoutFilters() {
        workoutFilterExpandableAdapter.notifyDataSetChanged();
        workoutListAdapter.notifyDataSetChanged();
        if (ExerGuideController.shared().getTotalWorkoutFiltersSelected() > 0) {
            // countFilterOptions fills the per-group counts read below. Counts of [2, 0, 1] expand
            // groups 0 and 2 and collapse group 1.
            workoutFilterExpandableAdapter.countFilterOptions();
            for (int i = 0; i < workoutFilterExpandableAdapter.getGroupCount(); i++) {
                if (workoutFilterExpandableAdapter.getFilterOptionsCount()[i] > 0)
                    workoutAnimatedExpandableListView.expandGroup(i);
                else
                    workoutAnimatedExpandableListView.collapseGroup(i);
            }
            String filterText = ExerGuideController.shared().generateSelectedWorkoutFilters();
            // The count string and the selected-filter text are joined and parsed as HTML, so
            // filterText may carry markup. With no filters, the plain count string is used
            // instead.
            workoutCounterTextView.setText(Html.fromHtml(getResources().getString(R.string.workoutCountNumberDisplay, workoutListAdapter.getItemCount()) + filterText));
        } else {
            workoutCounterTextView.setText(getResources().getString(R.string.workoutCountNumberDisplay, workoutListAdapter.getItemCount()));
        }
        // The free button's style is refreshed last, from the same shared selection state.
        refreshWorkoutFreeButton();
    }

    private void setWorkoutFilterLayout() {
        // The filter adapter gets the list adapter and the counter view, so it can act on the list
        // and the count text directly.
        workoutFilterExpandableAdapter = new WorkoutFilterExpandableAdapter(activity, workoutListAdapter, workoutCounterTextView);
        workoutAnimatedExpandableListView.setAdapter(workoutFilterExpandableAdapter);
        // Tapping a group opens the filter detail screen with the group position in the bundle.
        // Returning true consumes the tap, so the group does not expand or collapse itself.
        workoutAnimatedExpandableListView.setOnGroupClickListener((expandableListView, view, groupPosition, l) -> {
            Bundle bundle = new Bundle();
            bundle.putInt(ExerGuideConstants.kPOSITION, groupPosition);
            ScreenController.next(ScreenController.ScreenAction.workoutFilterDetail, bundle);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return true;
        });
        // Filter selections are reset each time the view is created, so a recreated screen starts
        // unfiltered.
        ExerGuideController.shared().clearWorkoutFilterState();
    }

    public void toggleWorkoutFilter() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The panel is sized to the full screen width and the screen height minus
        // FILTER_DEDUCTED_HEIGHT. A 1920 px tall screen at density 3.0 loses 570 px, leaving a
        // panel 1350 px tall.
        expandableFilterLayout.setLayoutParams(new LinearLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.heightPixels - FILTER_DEDUCTED_HEIGHT));
        expandableFilterLayout.toggle();
        // When the panel reports expanded after the toggle, the clear button is shown. Otherwise
        // it is shown only if at least one filter is selected.
        if (expandableFilterLayout.isExpanded()) {
            ViewUtility.showClearFilterButton(workoutClearFilterButton, true);
        } else {
            ViewUtility.showClearFilterButton(workoutClearFilterButton, ExerGuideController.shared().totalWorkoutFilterSelected() > 0);
        }
        // The app bar is fully expanded whenever the panel is toggled.
        filterAppBarLayout.setExpanded(true);

    }

    public void setWorkoutRecyclerView() {
        workoutRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        workoutListAdapter = new WorkoutListAdapter();
        workoutRecyclerView.setAdapter(workoutListAdapter);
        // With no item animator, the inserts and full refreshes below redraw rows without change
        // animations.
        workoutRecyclerView.setItemAnimator(null);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        workoutRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void registerForWorkoutListChangeNotification() {
        workoutNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int completed;
                int current;
                // The intent filter below admits only these two actions.
                switch (intent.getAction()) {
                    case "workout":
                        // The recycled view pool is emptied so rows are rebuilt rather than reused
                        // from cached holders. An insertion is then reported at the current end of
                        // the list.
                        workoutRecyclerView.getRecycledViewPool().clear();
                        workoutListAdapter.notifyItemInserted(workoutListAdapter.getItemCount());
                        workoutFilterExpandableAdapter.notifyDataSetChanged();
                        break;
                    case "workoutProgress": {
                        // The activity check stops the receiver from updating views after the host
                        // activity has started finishing.
                        if (activity != null && !activity.isFinishing()) {
                            completed = ExerGuideController.shared().getCompletedWorkoutListSize();
                            current = ExerGuideController.shared().getCurrentWorkoutListSize();
                            workoutFetchLayout.setVisibility(ExerGuideController.shared().isWorkoutFetchProgressCompleted() ? View.GONE : View.VISIBLE);
                            // progress is scaled by 100 so the animation runs smoothly
                            workoutFetchProgressBar.setMax(completed * 100);
                            ObjectAnimator animation = ObjectAnimator.ofInt(workoutFetchProgressBar, "progress", current * 100); // animate towards the current progress
                            animation.start();
                            // The fetch text is formatted with the current count first and the
                            // completed count second.
                            workoutFetchTextView.setText(String.format(activity.getResources().getString(R.string.fetchWorkout), current, completed));
                            // The counter text, menu item and onboarding appear only once fetching
                            // completes. Until then, workoutFetchLayout stays visible and the
                            // counter stays hidden.
                            if (ExerGuideController.shared().isWorkoutFetchProgressCompleted()) {
                                refreshWorkoutFilters();
                                workoutCounterTextView.setVisibility(View.VISIBLE);
                                ExerGuideController.shared().setWorkoutLoading(false);
                                filterMenuItem.setVisible(true);
                                // The lookup of the filter button's view is delayed 500 ms, after
                                // its menu item has been made visible.
                                new Handler().postDelayed(() -> {
                                    View v = activity.findViewById(R.id.filterButton);
                                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.workoutFilterButton,
                                            new FancyShowCaseView.Builder(activity)
                                                    .title(OnboardingController.ShowCaseEnum.workoutFilterButton.showMessage())
                                                    .focusOn(v)
                                                    .build());
                                }, 500);
                                triggerOnboarding();
                            } else {
                                workoutCounterTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("workout");
        intentFilter.addAction("workoutProgress");
        LocalBroadcastManager.getInstance(activity).registerReceiver(workoutNotificationReceiver, intentFilter);
    }

    private void refreshWorkoutFreeButton() {
        TPWorkoutTag free = ExerGuideController.shared().getCompany().freeWorkoutTag();
        if (ExerGuideController.shared().isWorkoutFilterSelected(free)) {
            workoutFilterFreeButton.setBackgroundResource(R.drawable.rounded_filter_tag_button_selected);
            workoutFilterFreeButton.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            workoutFilterFreeButton.setBackgroundResource(R.drawable.rounded_filter_tag_button);
            workoutFilterFreeButton.setTypeface(Typeface.DEFAULT);

        }
    }

    private void setColours() {
        filterHeader.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
        filterHeader.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        workoutClearFilterButton.setBackgroundColor(TPViewUtility.TPColours.clearFiltersBackgroundColour().getColour());
        workoutCounterTextView.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());
        includedFilterLayout.setBackgroundColor(TPViewUtility.TPColours.white.getColour());
        workoutLoadingBar.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);
        ((GradientDrawable) filterApplyButton.getBackground()).setColor(TPViewUtility.TPColours.requestMainColour().getColour());
        filterApplyButton.setTextColor(TPViewUtility.TPColours.textColorOnDarkBackground().getColour());
    }

    public boolean isFilterOpened() {
        return expandableFilterLayout.isExpanded();
    }


    public void triggerOnboarding() {
        // Onboarding runs only while the workout showcase queue is not done and the list has at
        // least one item.
        if (!ExerGuideController.shared().isOnboardingDoneFor(OnboardingController.ShowCaseQueueEnum.workout.toString()) &&
                workoutListAdapter.getItemCount() > 0) {
            new Handler().postDelayed(() -> {
                // A holder exists for position 0 only once the first row has been laid out. Both
                // the card and swipe showcases then focus on that row's view before the queue is
                // shown.
                if (workoutRecyclerView.findViewHolderForAdapterPosition(0) != null) {
                    View v = workoutRecyclerView.findViewHolderForAdapterPosition(0).itemView;
                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.workoutCard,
                            new FancyShowCaseView.Builder(activity)
                                    .focusOn(v)
                                    .title(OnboardingController.ShowCaseEnum.workoutCard.showMessage())
                                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                    .build());
                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.workoutCardSwipe,
                            new FancyShowCaseView.Builder(activity)
                                    .focusOn(v)
                                    .title(OnboardingController.ShowCaseEnum.workoutCardSwipe.showMessage())
                                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                    .build());
                    OnboardingController.shared().showQueue(OnboardingController.ShowCaseQueueEnum.workout);
                } else {
                    // If the first row has no view yet, the method calls itself. The conditions
                    // are re-checked and it waits another 2000 ms, stopping once onboarding is
                    // done or the list is empty.
                    triggerOnboarding();
                }
            }, 2000);
        }
    }

    /**
     * Called on every keystroke through the binder's onTextChanged. The clear button is shown for
     * non-empty text; INVISIBLE keeps its space in the layout when hidden.
     */
    public void afterTextChanged(Editable editable) {
        if (!editable.toString().equals(""))
            workoutClearSearchButton.setVisibility(View.VISIBLE);
        else
            workoutClearSearchButton.setVisibility(View.INVISIBLE);
    }

    public void showWorkoutLoading(boolean show) {
        // The swap is skipped when there is no activity or it is finishing. It is posted to the UI
        // thread, so fetch callbacks can call it from any thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                // The loader and the list are always set to opposite visibility, so exactly one of
                // them is shown.
                workoutLoadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                workoutRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            });
        }
    }

}
