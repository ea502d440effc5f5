package us.jalrinor.exerguide.View.FavouriteScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.io.Serializable;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.RecyclerItemTouchHelperCallback;
import us.jalrinor.exerguide.View.RequestProgramDialog;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Exercise tab of the favourites screen: the favourite exercises with their count, swipe left to
 * remove one, a filter panel over the list (opened from the filter menu item) and a button that
 * sends the requested exercises to a trainer.
 */
public class FavouriteExerciseFragment extends Fragment {

    private static final int FILTER_ANIMATION_DURATION = 300;
    private static final int BUTTON_CORNER_RADIUS_DP = 8;

    public RecyclerView favouriteExerciseRecyclerView;

    public TextView favouriteExerciseCounter;

    public Button requestExerciseButton;

    public Button clearFilterButton;

    public View favouriteFilterSection;

    public AnimatedExpandableListView favouriteFilterExpandableListView;

    public Button filterApplyButton;

    private BroadcastReceiver receiver;

    public FavouriteExerciseAdapter favouriteExerciseAdapter;
    private FavouriteFilterExpandableAdapter favouriteFilterExpandableAdapter;
    private DividerItemDecoration dividerItemDecoration;
    private boolean filterOpened = false;

    /**
     * Public no-argument constructor, required by the fragment manager; callers use newInstance().
     */
    public FavouriteExerciseFragment() {
    }

    public static FavouriteExerciseFragment newInstance() {
        return new FavouriteExerciseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter menu item opens and closes the filter panel.
        setHasOptionsMenu(true);
        // Runs before onCreateView, while the adapter is still null; the override only touches it
        // when resumed, which is false at this point.
        setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favourite_exercise, container, false);
        ButterKnife.bind(this, view);

        // Creates the exercise adapter, which the filter adapter is given, so it comes first.
        setFavouriteExerciseRecyclerView();
        setFavouriteFilterLayout();
        setColours();
        setReceiver();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favourites and their filters can change on other screens, so both are refreshed here.
        favouriteExerciseAdapter.notifyDataSetChanged();
        refreshFilters();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other menus before adding the filter item.
        menu.clear();
        inflater.inflate(R.menu.menu_filter_section, menu);
        menu.findItem(R.id.filterButton).setIcon(ViewUtility.getDrawableIcon(getContext(), R.drawable.ic_filter_list_white, TPViewUtility.TPColours.defaultBackgroundColour()));
        menu.findItem(R.id.filterButton).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filterButton) {
            toggleFavouriteFilter();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //refresh the recyclerview when the fragment becomes visible
        if (isVisibleToUser && isResumed()) {
            favouriteExerciseAdapter.notifyDataSetChanged();
            refreshFilters();
        }
    }

    /**
     * Shows the request dialog, or a "no internet" dialog when there is no connection.
     *
     * @param v the clicked view, passed in by the ButterKnife binder
     */
    public void onRequestExerciseButtonClick(View v) {
        if (ExerGuideController.shared().hasInternetConnection()) {
            new RequestProgramDialog(getContext()).show();
        } else {
            new SimpleTextDialog(getContext(), "No Internet Connection", getContext().getString(R.string.noInternetConnection)).show();
        }
    }

    /**
     * Clears every favourite filter, collapses the filter groups and closes the panel if it is
     * open.
     */
    public void onClearFilterButtonClick(View view) {
        ExerGuideController.shared().clearExerciseFilters(TPEnums.FilterType.FAVOURITE);
        favouriteFilterExpandableAdapter.resetCount();
        for (int i = 0; i < favouriteFilterExpandableAdapter.getGroupCount(); i++) {
            favouriteFilterExpandableListView.collapseGroupWithAnimation(i);
        }
        if (filterOpened) {
            toggleFavouriteFilter();
        }
        favouriteExerciseAdapter.notifyDataSetChanged();
        refreshFilters();
    }

    public void onFilterApplyButtonClick(View view) {
        toggleFavouriteFilter();
    }

    public boolean isFilterOpened() {
        return filterOpened;
    }

    public void toggleFavouriteFilter() {
        toggleFavouriteFilter(true);
    }

    /**
     * Opens the filter panel when it is closed and closes it when it is open. shouldShow says
     * whether the change is shown as a fade; with false the panel switches at once.
     */
    public void toggleFavouriteFilter(boolean shouldShow) {
        filterOpened = !filterOpened;
        // An open panel always shows the clear button; a closed one only while filters are set.
        ViewUtility.showClearFilterButton(clearFilterButton, filterOpened || ExerGuideController.shared().getTotalFavouriteFilterSelected() > 0);

        // Stops a running fade, so its end action cannot hide a panel that is being opened.
        favouriteFilterSection.animate().cancel();
        if (filterOpened) {
            favouriteFilterSection.setVisibility(View.VISIBLE);
            if (shouldShow) {
                favouriteFilterSection.setAlpha(0f);
                favouriteFilterSection.animate().alpha(1f).setDuration(FILTER_ANIMATION_DURATION);
            } else {
                favouriteFilterSection.setAlpha(1f);
            }
        } else if (shouldShow) {
            favouriteFilterSection.animate().alpha(0f).setDuration(FILTER_ANIMATION_DURATION)
                    .withEndAction(() -> favouriteFilterSection.setVisibility(View.GONE));
        } else {
            favouriteFilterSection.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the filter panel from the current favourites and refreshes the counter; groups are
     * expanded or collapsed to match their selected counts only when a favourite filter is set.
     */
    public void refreshFilters() {
        ViewUtility.showClearFilterButton(clearFilterButton, filterOpened || ExerGuideController.shared().getTotalFavouriteFilterSelected() > 0);
        favouriteFilterExpandableAdapter.updateFavouriteExerciseList();
        favouriteFilterExpandableAdapter.notifyDataSetChanged();

        if (ExerGuideController.shared().getTotalFavouriteFilterSelected() > 0) {
            favouriteFilterExpandableAdapter.countFilterOptions();
            for (int i = 0; i < favouriteFilterExpandableAdapter.getGroupCount(); i++) {
                if (favouriteFilterExpandableAdapter.getFilterOptionsCount()[i] > 0)
                    favouriteFilterExpandableListView.expandGroup(i);
                else
                    favouriteFilterExpandableListView.collapseGroup(i);
            }
        }
        refreshExerciseCounter();
    }

    /**
     * Registers the favourites onboarding steps and shows the favourites queue, once the first row
     * is laid out; it retries every 2 seconds until then, or until the fragment is detached.
     */
    public void triggerOnboarding() {
        if (!ExerGuideController.shared().isOnboardingDoneFor(OnboardingController.ShowCaseQueueEnum.favourite.toString()) &&
                favouriteExerciseAdapter.getFavouriteExercisesListSize() > 0) {
            new Handler().postDelayed(() -> {
                if (!isAdded()) {
                    return;
                }
                RecyclerView.ViewHolder firstRow = favouriteExerciseRecyclerView.findViewHolderForAdapterPosition(0);
                if (firstRow instanceof FavouriteExerciseViewHolder) {
                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.favoriteExerciseCard,
                            new FancyShowCaseView.Builder(getActivity())
                                    .focusOn(firstRow.itemView)
                                    .title(OnboardingController.ShowCaseEnum.favoriteExerciseCard.showMessage())
                                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                    .build());
                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.favoriteSearchFilterButton,
                            new FancyShowCaseView.Builder(getActivity())
                                    .focusOn(getActivity().findViewById(R.id.filterButton))
                                    .title(OnboardingController.ShowCaseEnum.favoriteSearchFilterButton.showMessage())
                                    .build());
                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.requestSelection,
                            new FancyShowCaseView.Builder(getActivity())
                                    .focusOn(((FavouriteExerciseViewHolder) firstRow).requestButton)
                                    .title(OnboardingController.ShowCaseEnum.requestSelection.showMessage())
                                    .build());
                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.requestButton,
                            new FancyShowCaseView.Builder(getActivity())
                                    .focusOn(requestExerciseButton)
                                    .title(OnboardingController.ShowCaseEnum.requestButton.showMessage())
                                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                    .build());
                    OnboardingController.shared().showQueue(OnboardingController.ShowCaseQueueEnum.favourite);
                } else {
                    triggerOnboarding();
                }
            }, 2000);
        }
    }

    /********************* - PRIVATE -  *************************/
    private void setFavouriteExerciseRecyclerView() {
        favouriteExerciseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        favouriteExerciseAdapter = new FavouriteExerciseAdapter(getContext());
        favouriteExerciseRecyclerView.setAdapter(favouriteExerciseAdapter);
        setFavouriteExerciseRecyclerViewDivider();
        setSwipeGestureForFavouriteExerciseRecyclerView();
        refreshExerciseCounter();
    }

    private void setFavouriteExerciseRecyclerViewDivider() {
        //first remove any existing item decoration to avoid duplicate dividers
        favouriteExerciseRecyclerView.removeItemDecoration(dividerItemDecoration);

        // No divider is added when the list is empty, so the empty-message and request rows show
        // without one.
        if (favouriteExerciseAdapter.getFavouriteExercisesListSize() > 0) {
            dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable drawableDivider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
            dividerItemDecoration.setDrawable(drawableDivider);
            favouriteExerciseRecyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    private void setSwipeGestureForFavouriteExerciseRecyclerView() {

        ItemTouchHelper.SimpleCallback simpleCallback = new RecyclerItemTouchHelperCallback(0, ItemTouchHelper.LEFT, ViewUtility.ExerciseList.FAVOURITE, (viewHolder, direction, position) -> {
            if (favouriteExerciseAdapter.getFavouriteExercisesListSize() > 0) {
                // Reads the filtered list while favourite filters are set; the request row has no
                // exercise and gives null.
                TPExercise selectedExercise = ViewUtility.getExerciseFromList(position, ViewUtility.ExerciseList.FAVOURITE);
                if (selectedExercise != null) {
                    // A request is removed with its favourite, so requests stay a subset of
                    // favourites.
                    if (ExerGuideController.shared().getRequestWorkoutExerciseList().contains(selectedExercise)) {
                        ExerGuideController.shared().removeRequestWorkoutExercise(selectedExercise);
                    }
                    ExerGuideController.shared().removeFavouriteExercise(selectedExercise);
                    favouriteExerciseAdapter.notifyItemRemoved(position);
                    // The favourites' filters change with the list, so the panel and counter are
                    // rebuilt.
                    refreshFilters();
                }
            }
        });

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(favouriteExerciseRecyclerView);
    }

    private void setFavouriteFilterLayout() {
        favouriteFilterExpandableAdapter = new FavouriteFilterExpandableAdapter(getContext(), favouriteExerciseAdapter, favouriteExerciseCounter, TPEnums.FilterType.FAVOURITE);
        favouriteFilterExpandableListView.setAdapter(favouriteFilterExpandableAdapter);
        // A group click opens the filter detail screen for that group in favourite mode, and
        // returning true stops the list's own expand or collapse.
        favouriteFilterExpandableListView.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
            Bundle bundle = new Bundle();
            bundle.putInt(ExerGuideConstants.kPOSITION, groupPosition);
            bundle.putSerializable(ExerGuideConstants.kFILTER_TYPE, TPEnums.FilterType.FAVOURITE);
            ScreenController.next(ScreenController.ScreenAction.filterDetail, bundle);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return true;
        });
    }

    private void setColours() {
        favouriteExerciseCounter.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        favouriteExerciseCounter.setTextColor(TPViewUtility.TPColours.black.getColour());
        clearFilterButton.setBackgroundColor(TPViewUtility.TPColours.clearFiltersBackgroundColour().getColour());
        favouriteFilterSection.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        requestExerciseButton.setBackground(roundedButtonBackground(TPViewUtility.TPColours.requestMainColour()));
        requestExerciseButton.setTextColor(TPViewUtility.TPColours.textColorOnDarkBackground().getColour());
        filterApplyButton.setBackground(roundedButtonBackground(TPViewUtility.TPColours.requestMainColour()));
        filterApplyButton.setTextColor(TPViewUtility.TPColours.textColorOnDarkBackground().getColour());
    }

    /**
     * A new drawable for each button, so colouring one never changes another.
     */
    private GradientDrawable roundedButtonBackground(TPViewUtility.TPColours colour) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(BUTTON_CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
        background.setColor(colour.getColour());
        return background;
    }

    /**
     * Shows the number of favourite exercises (the filtered ones while filters are set) and the
     * selected filters, and rebuilds the divider to match whether the list is empty.
     */
    private void refreshExerciseCounter() {
        int exerciseCount = favouriteExerciseAdapter.getFavouriteExercisesListSize();
        String selectedFilters = ExerGuideController.shared().generateSelectedFilters(TPEnums.FilterType.FAVOURITE);
        favouriteExerciseCounter.setText(Html.fromHtml(getResources().getString(R.string.ExerciseCountNumberDisplay, exerciseCount) + selectedFilters));
        setFavouriteExerciseRecyclerViewDivider();
    }

    /**
     * Redraws the rows when an exercise image has been fetched or has failed, so a row waiting for
     * its image shows it (or the fallback) without a scroll. Unregistered in onDestroyView.
     */
    private void setReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("exerciseFetchedFailed".equals(intent.getAction())) {
                    Serializable extra = intent.getSerializableExtra("exercise");
                    if (extra instanceof TPExercise && !ExerGuideController.shared().getImageFailedExerciseList().contains(extra)) {
                        ExerGuideController.shared().addFailedImageDownload((TPExercise) extra);
                    }
                }
                favouriteExerciseAdapter.notifyDataSetChanged();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newFetchedImage");
        intentFilter.addAction("exerciseFetchedFailed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }
}
