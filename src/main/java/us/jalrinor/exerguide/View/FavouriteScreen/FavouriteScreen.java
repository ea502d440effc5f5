/*
 * Hosts the favourites screen as a fragment with a tab layout over a pager holding an exercise tab
 * and a workout tab. onCreateView binds the views, installs the adapter, custom tab views and
 * selection listener, swaps in a CustomScroller with a fast-out-slow-in interpolator, and colours
 * the indicator. Each public entry point looks up the selected tab's fragment through
 * instantiateItem and forwards to it, and only the exercise tab at index 0 takes part in filters
 * and onboarding. Swiping is disabled, so pages change only through the tab layout, whose listener
 * recolours labels and closes an open exercise filter when that tab is left.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerciseViewPager.NonSwipeableViewpager;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.Utility.CustomScroller;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class FavouriteScreen extends Fragment {

    NonSwipeableViewpager favouriteViewPager;

    TabLayout favouriteTabLayout;

    /**
     * Index checked in onTabUnselected; setViewPager sets it to 0, and no other code here changes
     * it.
     */
    private int previousSelectedTab = -1;

    private FavouritePagerAdapter favouritePagerAdapter;


    /**
     * Public no-argument constructor so the system can recreate the fragment; use newInstance.
     */
    public FavouriteScreen() {

    }

    public static FavouriteScreen newInstance() {
        return new FavouriteScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting with the hint false means setUserVisibleHint's refresh runs only on a later
        // call that marks the screen visible. isResumed is also false at this point, so the
        // refresh block, which needs the bound views, is skipped.
        this.setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_screen, container, false);
        ButterKnife.bind(this, view);

        // setViewPager must run first because the adapter it creates is read by every later
        // lookup, and setupScroller needs the bound pager.
        setViewPager();
        setupScroller();
        setColours();

        return view;
    }

    //Refresh the selected tab when this screen becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isResumed keeps this from running before onCreateView has bound the tab layout and
        // pager.
        if (isVisibleToUser && isResumed()) {
            int currentFragmentIndex = favouriteTabLayout.getSelectedTabPosition();
            // instantiateItem returns the fragment the pager already holds for that position,
            // creating one only if none exists.
            Fragment selectedFragment = (Fragment) favouritePagerAdapter.instantiateItem(favouriteViewPager, currentFragmentIndex);

            // Index 0 refreshes the exercise list and its filters; index 1 refreshes the workout
            // list and recomputes its counter.
            if (currentFragmentIndex == 0) {
                FavouriteExerciseFragment updateFragment = ((FavouriteExerciseFragment) selectedFragment);
                updateFragment.favouriteExerciseAdapter.notifyDataSetChanged();
                updateFragment.refreshFilters();
            } else if (currentFragmentIndex == 1) {
                FavouriteWorkoutFragment updateFragment = ((FavouriteWorkoutFragment) selectedFragment);
                updateFragment.favouriteWorkoutAdapter.notifyDataSetChanged();
                updateFragment.refreshWorkoutCounter();
            }
        }
    }

    public void triggerOnboarding() {
        int currentFragmentIndex = favouriteTabLayout.getSelectedTabPosition();
        Fragment selectedFragment = (Fragment) favouritePagerAdapter.instantiateItem(favouriteViewPager, currentFragmentIndex);

        //Add onboarding steps for FavouriteScreen
        if (currentFragmentIndex == 0) {
            FancyShowCaseView favTabsView = new FancyShowCaseView.Builder(getActivity())
                    .focusOn(favouriteTabLayout)
                    .title(OnboardingController.ShowCaseEnum.favoriteTabs.showMessage())
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .build();

            // The tab-layout step is registered before the exercise fragment adds its own
            // onboarding steps.
            OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.favoriteTabs, favTabsView);

            ((FavouriteExerciseFragment) selectedFragment).triggerOnboarding();
        }
    }

    public boolean isFilterOpened() {
        int currentFragmentIndex = favouriteTabLayout.getSelectedTabPosition();
        Fragment selectedFragment = (Fragment) favouritePagerAdapter.instantiateItem(favouriteViewPager, currentFragmentIndex);
        // The workout tab has no filter, so it always reports closed.
        boolean isOpened = false;

        //Only exercise tab handles filters
        if (currentFragmentIndex == 0) {
            isOpened = ((FavouriteExerciseFragment) selectedFragment).isFilterOpened();
        }

        return isOpened;
    }

    public void toggleFavouriteFilter() {
        // The no-argument form always passes true, which asks the exercise tab to show its filter.
        toggleFavouriteFilter(true);
    }

    public void toggleFavouriteFilter(boolean shouldShow) {
        int currentFragmentIndex = favouriteTabLayout.getSelectedTabPosition();
        Fragment selectedFragment = (Fragment) favouritePagerAdapter.instantiateItem(favouriteViewPager, currentFragmentIndex);

        //Only exercise tab handles filters
        if (currentFragmentIndex == 0) {
            ((FavouriteExerciseFragment) selectedFragment).toggleFavouriteFilter(shouldShow);
        }
    }

    private void setColours() {
        favouriteTabLayout.setSelectedTabIndicatorColor(TPViewUtility.TPColours.mainColour().getColour());
    }

    private void setViewPager() {
        favouritePagerAdapter = new FavouritePagerAdapter(getChildFragmentManager(), getContext());
        // A limit of 2 keeps both pages alive whichever one is selected, so instantiateItem finds
        // existing fragments.
        favouriteViewPager.setOffscreenPageLimit(2);
        favouriteViewPager.setAdapter(favouritePagerAdapter);
        favouriteViewPager.setPagingEnabled(false); //Disable swiping between tabs
        favouriteTabLayout.setupWithViewPager(favouriteViewPager);

        // Custom views are installed before any colouring, because setTabColor looks up tabLabel
        // inside each tab's custom view.
        for (int i = 0; i < favouritePagerAdapter.getCount(); i ++) {
            favouriteTabLayout.getTabAt(i).setCustomView(favouritePagerAdapter.getTabView(i));
            setTabColor(favouriteTabLayout.getTabAt(i), false);
        }

        //Defaults to first tab
        favouriteTabLayout.getTabAt(0).select();
        // Colour is set by hand because the selection listener is added only afterwards and does
        // not see this select().
        setTabColor(favouriteTabLayout.getTabAt(0), true);

        previousSelectedTab = 0;

        // The super calls of ViewPagerOnTabSelectedListener move the pager to the chosen tab,
        // which is the only way pages change since swiping is off.
        favouriteTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(favouriteViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                setTabColor(tab, true);

                // Entering the exercise tab re-runs its onboarding.
                if (FavouriteScreen.this.favouriteTabLayout.getSelectedTabPosition() == 0) {
                    FavouriteExerciseFragment favouriteExerciseFragment = ((FavouriteExerciseFragment) FavouriteScreen.this.favouritePagerAdapter.instantiateItem(FavouriteScreen.this.favouriteViewPager, FavouriteScreen.this.favouriteTabLayout.getSelectedTabPosition()));
                    favouriteExerciseFragment.triggerOnboarding();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                setTabColor(tab, false);

                // Leaving the exercise tab toggles its filter when it is open, so the filter does
                // not stay open on return.
                if (previousSelectedTab == 0) {
                    FavouriteExerciseFragment selectedFragment =
                            ((FavouriteExerciseFragment) FavouriteScreen.this.favouritePagerAdapter.instantiateItem(FavouriteScreen.this.favouriteViewPager, previousSelectedTab));

                    if (selectedFragment.isFilterOpened()) {
                        selectedFragment.toggleFavouriteFilter();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }

    private void setupScroller() {
        try {
            FastOutSlowInInterpolator sInterpolator = new FastOutSlowInInterpolator();
            CustomScroller mScroller = new CustomScroller(getContext(), 500, sInterpolator);
            // Reflection on ViewPager's private mScroller field; if the field is missing or cannot
            // be set, the exception is logged and the default scroller stays in place.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(favouriteViewPager, mScroller);
        } catch (Exception e){
            TPUtility.logErrorInCrashlytics("Bad app", e.getMessage());
        }
    }

    private void setTabColor(TabLayout.Tab tab, boolean isSelected) {
        // Needs the custom view installed from getTabView; a tab without one would throw a
        // NullPointerException here.
        TextView tabLabel = tab.getCustomView().findViewById(R.id.tabLabel);
        // Example: a selected tab gets the main colour and bold type; an unselected tab gets the
        // default unselected colour and normal weight.
        tabLabel.setTextColor((isSelected ? TPViewUtility.TPColours.mainColour() : TPViewUtility.TPColours.defaultUnselectedColour()).getColour());
        tabLabel.setTypeface(isSelected ? Typeface.DEFAULT_BOLD: Typeface.DEFAULT);
    }
}
