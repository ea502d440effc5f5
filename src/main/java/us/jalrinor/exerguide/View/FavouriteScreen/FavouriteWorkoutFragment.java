/*
 * Shows the user's favourite workouts with a counter, swipe-left removal and a button for
 * requesting new workouts. onCreateView binds the views, builds the adapter and swipe handling,
 * and then colours the counter and button. onResume and the visibility hint refresh the list and
 * the counter. Every path that changes or re-reads the favourites ends in refreshWorkoutCounter,
 * which also re-applies the divider. The adapter and this fragment both read the favourites from
 * the shared controller, so there is no local list to keep in sync.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.RecyclerItemTouchHelperCallback;
import us.jalrinor.exerguide.View.RequestWorkoutDialog;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPViewUtility;

public class FavouriteWorkoutFragment extends Fragment {

    public RecyclerView favouriteWorkoutRecyclerView;

    public TextView favouriteWorkoutCounter;

    public Button requestWorkoutButton;

    private BroadcastReceiver receiver;

    /**
     * Created in onCreateView, so it is null before the view exists. The guard in
     * setUserVisibleHint relies on this.
     */
    public FavouriteWorkoutAdapter favouriteWorkoutAdapter;
    /**
     * Holds the divider currently attached, if any, so it can be removed before another is added.
     */
    private DividerItemDecoration dividerItemDecoration;

    /**
     * Public no-argument constructor, required by the fragment manager; callers use newInstance().
     */
    public FavouriteWorkoutFragment() {
    }

    public static FavouriteWorkoutFragment newInstance() {
        return new FavouriteWorkoutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // This runs before onCreateView, while the adapter is still null. The isResumed check in
        // the override keeps this call from reaching it.
        setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourite_workout, container, false);
        // Must run before the setup calls below, which all use the bound view fields.
        ButterKnife.bind(this, view);

        setFavouriteWorkoutRecyclerView();
        setColours();
        setReceiver();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //refresh the list and the counter whenever the screen resumes
        favouriteWorkoutAdapter.notifyDataSetChanged();
        refreshWorkoutCounter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, not onDestroyView, so the receiver lasts as long as the
        // fragment, not its view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before inflating the filter menu, so the filter
        // item does not appear twice.
        menu.clear();
        inflater.inflate(R.menu.menu_filter_section, menu);
        menu.findItem(R.id.filterButton).setIcon(ViewUtility.getDrawableIcon(getContext(), R.drawable.ic_filter_list_white, TPViewUtility.TPColours.defaultBackgroundColour()));
        menu.findItem(R.id.filterButton).setVisible(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //refresh the recyclerview when the fragment becomes visible
        if (isVisibleToUser && isResumed()) {
            favouriteWorkoutAdapter.notifyDataSetChanged();
            refreshWorkoutCounter();
        }
    }

    /**
     * Shows the request workout dialog, or a "no internet" dialog when there is no connection.
     *
     * @param v the clicked view, passed in by the ButterKnife binder
     */
    public void onRequestWorkoutButtonClick(View v) {
        // The online check runs on every click, so the dialog choice reflects the connection at
        // that moment.
        if (ExerGuideController.shared().hasInternetConnection()) {
            new RequestWorkoutDialog(getContext()).show();
        } else {
            new SimpleTextDialog(getContext(), "No Internet Connection", getContext().getString(R.string.noInternetConnection)).show();
        }
    }

    /********************* - PRIVATE -  *************************/
    private void setFavouriteWorkoutRecyclerView() {
        favouriteWorkoutRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        favouriteWorkoutAdapter = new FavouriteWorkoutAdapter(getContext());
        favouriteWorkoutRecyclerView.setAdapter(favouriteWorkoutAdapter);
        setFavouriteWorkoutRecyclerViewDivider();
        setSwipeGestureForFavouriteWorkoutRecyclerView();
        refreshWorkoutCounter();
    }

    private void setFavouriteWorkoutRecyclerViewDivider() {
        //first remove any existing item decoration to avoid duplicate dividers
        favouriteWorkoutRecyclerView.removeItemDecoration(dividerItemDecoration);

        // With no favourites, only the empty-message and request rows are shown, and they get no
        // divider.
        if (favouriteWorkoutAdapter.getFavouriteWorkoutListSize() > 0) {
            //setup the recyclerview divider
            dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable drawableDivider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
            dividerItemDecoration.setDrawable(drawableDivider);
            favouriteWorkoutRecyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    private void setSwipeGestureForFavouriteWorkoutRecyclerView() {

        // Drag directions are 0 and only a left swipe is handled. The position comes from the
        // callback and indexes the controller's favourite list directly.
        ItemTouchHelper.SimpleCallback simpleCallback = new RecyclerItemTouchHelperCallback(0, ItemTouchHelper.LEFT, ViewUtility.ExerciseList.FAVOURITE, (viewHolder, direction, position) -> {
            if (ExerGuideController.shared().getFavouriteWorkoutList().size() > 0) {
                TPWorkout selectedWorkout = ExerGuideController.shared().getFavouriteWorkoutList().get(position);
                if (selectedWorkout != null) {
                    // The workout is removed from the controller's lists before notifyItemRemoved,
                    // so the adapter's count is already one lower when the RecyclerView asks. For
                    // example, with 3 favourites and a swipe at position 1, the list drops to 2,
                    // the item count to 3, and the request row moves to position 2.
                    ExerGuideController.shared().removeRequestWorkout(selectedWorkout);
                    ExerGuideController.shared().removeFavouriteWorkout(selectedWorkout);
                    favouriteWorkoutAdapter.notifyItemRemoved(position);
                    setFavouriteWorkoutRecyclerViewDivider();
                    refreshWorkoutCounter();
                }
            }
        });

        // Attaching the helper is what turns the callback into live swipe handling on the list.
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(favouriteWorkoutRecyclerView);
    }


    private void setColours() {
        favouriteWorkoutCounter.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        favouriteWorkoutCounter.setTextColor(TPViewUtility.TPColours.black.getColour());
        // The cast requires the button's background in the layout to be a shape drawable. Any
        // other drawable type throws here.
        GradientDrawable buttonBackground = (GradientDrawable) requestWorkoutButton.getBackground();
        buttonBackground.setColor(TPViewUtility.TPColours.requestMainColour().getColour());
    }

    public void refreshWorkoutCounter() {
        int workoutCount = favouriteWorkoutAdapter.getFavouriteWorkoutListSize();
        // The count is passed as the format argument of the string resource, so 0 favourites still
        // produces a formatted label.
        String workoutCountNumberDisplay = getResources().getString(R.string.workoutCountNumberDisplay, workoutCount);
        favouriteWorkoutCounter.setText(workoutCountNumberDisplay);
        // Re-applied here so the divider disappears when the last favourite is removed and comes
        // back when favourites appear.
        setFavouriteWorkoutRecyclerViewDivider();
    }

    private void setReceiver() {
    }

    public void triggerOnboarding() {
    }
}
