/*
 * Runs the app's main screen: a toolbar, a navigation drawer and three tab positions backed by a
 * non-swipeable pager. onCreate binds the views, then builds the drawer, the offline switch, the
 * tabs, the pager scroller and the colours, in an order where later steps read fields set by
 * earlier ones. Any exception there ends in a fatal-error dialog that finishes the activity.
 * Startup then runs a chain of prompts: the Google Play update check, the welcome dialog, the
 * what's-new dialog and the onboarding prompt. Back presses and tab switches first close an open
 * filter on the page, and the drawer menu follows login state, refreshed whenever the drawer
 * slides.
 */
package us.jalrinor.exerguide.View.MainScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import us.jalrinor.exerguide.BuildConfig;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ContentUpdateDialog;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseViewPager.ExerciseViewPager;
import us.jalrinor.exerguide.View.ExerciseViewPager.NonSwipeableViewpager;
import us.jalrinor.exerguide.View.FavouriteScreen.FavouriteScreen;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.Onboarding.OnboardingDialog;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.SearchExerciseScreen.SearchExerciseListScreen;
import us.jalrinor.exerguide.View.SubscribeDialog;
import us.jalrinor.exerguide.View.Utility.CustomScroller;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.exerguide.View.WorkoutScreen.WorkoutListScreen;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPTrainer;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility.TPColours;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned by the generated binder in onCreate, which is why it is public; the binder's unbind
     * sets it back to null.
     */
    public DrawerLayout drawerLayout;

    public NavigationView navigationViewDrawer;

    /**
     * Created in setUpNavigationView. setColours and onConfigurationChanged both read it, so they
     * depend on that method having run.
     */
    private ActionBarDrawerToggle drawerToggle;

    public Toolbar toolbar;

    public TextView toolbarText;

    /**
     * Pages are fixed by position: 0 is favourites, 1 is exercise search and 2 is workouts.
     * onBackPressed and the tab listeners cast the adapter's items according to these positions.
     */
    public NonSwipeableViewpager viewPager;

    public TabLayout exerciseTab;

    /**
     * Supplies both the pages and the custom tab views; created in setupTabLayout.
     */
    private ExerciseViewPager adapter;

    private TextView fileSizeCounter;

    /**
     * The offline-images switch inside the drawer menu. Its checked state decides whether leaving
     * the screen clears the cache.
     */
    private SwitchCompat switchCompat;

    /**
     * Position of the tab that was selected before the current selection event. It is -1 until
     * setDefaultTabOnTabLayout sets it to 1, and onTabUnselected reads it to decide which page's
     * filter to close.
     */
    private int previousSelectedTab = -1;
    /**
     * First header view of the drawer, cached by setUpNavigationMenuItems and reused by setColours
     * and setUserMenuInfo.
     */
    private View header;
    /**
     * Created and registered in onCreate, unregistered in onPause.
     */
    private BroadcastReceiver clientsAvatarFetchReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup steps run in a fixed order. Views must be bound before the title is set.
        // setUpNavigationView must come before setColours because it creates drawerToggle and
        // caches header.
        try {
            setContentView(R.layout.activity_main);
            ButterKnife.bind(this);
            // Tab 1, exercise search, is the page selected in setupTabLayout, so its title is
            // shown first.
            setPageTitle(getString(R.string.ExerciseSearchScreenActionBarTitle));
            setSupportActionBar(toolbar);
            // The title is drawn in toolbarText, so the action bar's own title is hidden.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            setupCrashlytics();
            setUpNavigationView();
            setUpSwitchCompat();
            setupTabLayout();
            setupScroller();
            setColours();
            registerForClientAvatarFetchNotification();
            // Starts the startup prompt chain; every later prompt is reached only through this
            // call's callbacks.
            checkForAppUpdate();
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
            final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("Fatal Error!");
            alertDialog.setMessage("Sorry, the app had an unexpected fatal error. Please re-install your application. Trainer+ was notified about this error already and it will be fixed soon.");
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(dialog -> finish());
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Keeps the drawer toggle's indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfiguration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop passes the same event name to mpTime, pairing the two calls.
        TPUtility.mpTime(getBaseContext(), "Time Opened");
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPUtility.mpTime(getBaseContext(), "Time Opened");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity to ScreenController each time it returns to the foreground; the
        // drawer's navigation actions go through ScreenController.next.
        ScreenController.setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only in onCreate. An IllegalArgumentException from
        // unregistering is logged instead of ending the pause with a crash.
        try {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(clientsAvatarFetchReceiver);
        } catch (IllegalArgumentException e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Setup members">
    public void setupCrashlytics() {
        // Asks the shared TrainerPlus instance for the user info; the result is not kept here.
        TrainerPlus.shared().getUserInfo();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Click events">

    /**
     * Navigational bar event. This is shown in the Drawer
     *
     * @param menuItem the selected item
     * @return true
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Some branches choose their action by login state. The method returns true for every
        // item, including ids that match no case.
        switch (menuItem.getItemId()) {
            case R.id.navigation_subscribe:
                // Logged-in users get the subscribe dialog; others are sent to sign-up instead.
                if (ExerGuideController.shared().isLogged()) {
                    new SubscribeDialog().display(getFragmentManager(), true);
                } else {
                    ScreenController.next(ScreenController.ScreenAction.signUp);
                }
                break;
            case R.id.signInOption:
                // While logged in this item is titled Sign Out (see setUpNavigationMenuItems), so
                // a tap logs out. On success an "exercise" local broadcast is sent and the drawer
                // closes; on failure the sign-in screen opens.
                if (ExerGuideController.shared().isLogged()) {
                    ExerGuideController.shared().logout(new IExerGuideController() {
                        @Override
                        public void onSuccess() {
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("exercise"));
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }

                        @Override
                        public void onFail(ExerGuideController.ExerGuideErrors error) {
                            ScreenController.next(ScreenController.ScreenAction.signIn);
                        }
                    });
                } else {
                    // When logged out, the drawer closes before moving to the sign-in screen.
                    drawerLayout.closeDrawer(GravityCompat.START);
                    ScreenController.next(ScreenController.ScreenAction.signIn);
                }
                break;
            case R.id.navigation_item_1:
                ScreenController.next(ScreenController.ScreenAction.legalActivity);
                break;
            case R.id.navigation_item_2:
                ScreenController.next(ScreenController.ScreenAction.aboutActivity);
                break;
            case R.id.navigation_item_whats_new:
                new ContentUpdateDialog(MainActivity.this).show();
                break;
            case R.id.navigation_item_clear_cache:
                // Clearing must be confirmed in a Yes/No dialog.
                openClearCacheDialog();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Each page first uses the back press to close its own open filter; finishBackPress runs
        // only when no filter is open. For example, on page 1 with the search filter open, back
        // calls closeFilter and the activity stays. A position outside 0 to 2 does nothing.
        if (viewPager.getCurrentItem() == 0) {
            // The cast relies on the adapter returning a FavouriteScreen at position 0. A
            // different page order would fail here with a ClassCastException.
            FavouriteScreen favouriteScreen = (FavouriteScreen) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (favouriteScreen.isFilterOpened()) {
                favouriteScreen.toggleFavouriteFilter();
            } else {
                finishBackPress();
            }
        } else if (viewPager.getCurrentItem() == 1) {
            SearchExerciseListScreen searchExerciseListScreen = (SearchExerciseListScreen) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (searchExerciseListScreen.isFilterOpened()) {
                searchExerciseListScreen.closeFilter();
            } else {
                finishBackPress();
            }
        } else if (viewPager.getCurrentItem() == 2) {
            WorkoutListScreen workoutListScreen = (WorkoutListScreen) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (workoutListScreen.isFilterOpened()) {
                workoutListScreen.toggleWorkoutFilter();
            } else {
                finishBackPress();
            }
        }
    }

    private void finishBackPress() {
        // An open drawer takes the back press first; a second press then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With the offline switch off, the cache is cleared through ExerGuideController before
            // the default back handling runs.
            if (!switchCompat.isChecked()) {
                ExerGuideController.shared().clearCache();
            }
            super.onBackPressed();
        }
    }

    private void openClearCacheDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(getString(R.string.clear_cache));
        alertDialog.setMessage(getString(R.string.clear_cache_message));
        // Only Yes clears the cache; No just dismisses the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (dialog, which) -> {
            ExerGuideController.shared().clearCache();
            dialog.dismiss();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="View Logic">

    /**
     * Sets the page title inside the toolbar.
     *
     * @param title the title to show
     */
    public void setPageTitle(String title) {
        toolbarText.setText(title);
    }

    /**
     * Sets the default colours for Jalrinor+
     */
    private void setColours() {
        // Reads drawerToggle and header, so it must run after setUpNavigationView. The toolbar
        // takes the main colour. The drawer, header, tabs, drawer arrow and title text take the
        // default background colour.
        toolbar.setBackgroundColor(TPColours.mainColour().getColour());
        drawerToggle.getDrawerArrowDrawable().setColor(TPColours.defaultBackgroundColour().getColour());
        navigationViewDrawer.setBackgroundColor(TPColours.defaultBackgroundColour().getColour());
        header.setBackgroundColor(TPColours.defaultBackgroundColour().getColour());
        exerciseTab.setBackgroundColor(TPColours.defaultBackgroundColour().getColour());
        toolbarText.setTextColor(TPColours.defaultBackgroundColour().getColour());
    }

    /**
     * Set up SwitchCompat.
     */
    private void setUpSwitchCompat() {
        // The switch sits in the action view of the offline menu item, so navigationViewDrawer
        // must already be bound. A missing item or action view fails here.
        switchCompat = (SwitchCompat) MenuItemCompat.getActionView(navigationViewDrawer.getMenu().findItem(R.id.navigation_item_offline_option)).findViewById(R.id.offlineImageSwitch);
        // The stored offline setting decides the switch's starting state.
        Boolean isSaveImages = ExerGuideController.shared().isOfflineContent(getBaseContext());
        switchCompat.setChecked(isSaveImages);

        // ColorStateList uses the first state set that matches, so index 0 (not checked) and index
        // 1 (checked) line up with the colour arrays below. An off switch gets the default dark
        // background track and an on switch the main dark colour. The thumb has the default
        // background colour in both states.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] thumbColor = new int[]{TPColours.defaultBackgroundColour().getColour(), TPColours.defaultBackgroundColour().getColour()};
        int[] trackColor = new int[]{TPColours.defaultDarkBackgroundColour().getColour(), TPColours.mainDarkColour().getColour()};

        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), new ColorStateList(states, thumbColor));
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), new ColorStateList(states, trackColor));
        // Set again after tinting, with the same stored value.
        switchCompat.setChecked(isSaveImages);

        // CompoundButton toggles itself before the click listener runs, so isChecked here is
        // already the new state. Both the toast and the stored setting follow it.
        switchCompat.setOnClickListener(v -> {
            if (switchCompat.isChecked()) {
                Toast.makeText(getBaseContext(), getString(R.string.save_images_offline), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.save_images_offline_no), Toast.LENGTH_SHORT).show();
            }
            ExerGuideController.shared().setOfflineContent(switchCompat.isChecked());
        });
    }

    /**
     * Set up navigation view
     */
    private void setUpNavigationView() {
        ImageView fitnessPlusLogo = (ImageView) findViewById(R.id.fitnessPlusLogo);
        // Drawer menu taps are handled by onNavigationItemSelected in this activity.
        navigationViewDrawer.setNavigationItemSelectedListener(this);
        // Setup opening the drawer when its belt is swiped.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClose);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar's drawer indicator to whether the drawer is open right
        // now.
        drawerToggle.syncState();
        setUpNavigationMenuItems();

        // The logo is set only for the trainerPlus and totum constants; for any other partner the
        // layout's own image stays.
        switch (ExerGuideController.shared().getCompany()) {
            case trainerPlus:
                fitnessPlusLogo.setBackgroundResource(R.drawable.fitness_plus_logo_text);
                break;
            case totum:
                fitnessPlusLogo.setBackgroundResource(R.drawable.fitness_plus_logo_text);
                break;
            default:
                break;
        }
        // Replaces the toolbar navigation handling that the toggle installed, so a tap opens or
        // closes the START drawer directly.
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // The menu is rebuilt on every slide step, so login, subscription and partner changes made
        // elsewhere show as soon as the drawer starts to move. The other callbacks do nothing.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                setUpNavigationMenuItems();
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    public void checkForOnboardingPrompt() {

        // The welcome dialog is shown only while the onboarding-prompted flag is unset. Each
        // button calls into ExerGuideController before dismissing it.
        if (!ExerGuideController.shared().isOnboardingPrompted()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_simple_alert, null);
            dialogBuilder.setView(view);
            AlertDialog alertDialog = dialogBuilder.create();
            // Removes the default title area; the inflated layout supplies its own title view.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            // Window styling and the non-cancellable settings apply only when the dialog has a
            // window.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }

            TextView title = (TextView) view.findViewById(R.id.alertDialogTitle);
            title.setText("Welcome");
            TextView desc = (TextView) view.findViewById(R.id.alertDialogDescription);
            desc.setText("Welcome to Fitness+! Click 'Next' to get a quick walkthrough of how to use the app.");

            // be able to go through app
            Button nextButton = (Button) view.findViewById(R.id.positiveButton);
            nextButton.setText("Next");
            // Next starts the search showcase queue, unless onboarding for search is already
            // recorded as done.
            nextButton.setOnClickListener(v -> {
                ExerGuideController.shared().promptOnboardingPopup(false);
                alertDialog.dismiss();
                if (!ExerGuideController.shared().isOnboardingDoneFor(OnboardingController.ShowCaseQueueEnum.search.toString())) {
                    OnboardingController.shared().showQueue(OnboardingController.ShowCaseQueueEnum.search);
                }
            });
            Button skipButton = (Button) view.findViewById(R.id.negativeButton);
            skipButton.setText("Skip");
            // Skip passes the choice to skipOnboarding and shows no showcase.
            skipButton.setOnClickListener(v -> {
                ExerGuideController.shared().skipOnboarding();
                alertDialog.dismiss();
            });

            // This step can be reached from an asynchronous update callback, so the dialog is not
            // shown on an activity that is finishing.
            if (!isFinishing())
                alertDialog.show();
        }
    }

    /**
     * Requires the tab to carry a custom view with tabLabel and tabIcon ids, as set in
     * setupTabLayout; otherwise view or its children are null. Selected tabs colour label and icon
     * with the main colour, others with the unselected colour.
     */
    private void setTabColor(TabLayout.Tab tab, boolean isSelected) {
        View view = tab.getCustomView();

        TextView label = (TextView) view.findViewById(R.id.tabLabel);
        ImageView icon = (ImageView) view.findViewById(R.id.tabIcon);

        if (isSelected) {
            label.setTextColor(TPColours.mainColour().getColour());
            icon.setColorFilter(TPColours.mainColour().getColour());
        } else {
            label.setTextColor(TPColours.defaultUnselectedColour().getColour());
            icon.setColorFilter(TPColours.defaultUnselectedColour().getColour());
        }
    }

    /**
     * Sets up the Navigation Menu items on the Drawer
     */
    private void setUpNavigationMenuItems() {
        // The header is cached here, so setColours and setUserMenuInfo use whatever this call last
        // stored.
        header = navigationViewDrawer.getHeaderView(0);
        ImageView image = (ImageView) header.findViewById(R.id.drawerProfileImageView);
        ConstraintLayout layout = (ConstraintLayout) header.findViewById(R.id.userProfileHeader);
        Menu menuItems = navigationViewDrawer.getMenu();

        // Logged-in premium users, and trainers who are not independent, do not see Subscribe.
        // Every other user sees it, logged in or not. For example, a logged-in independent trainer
        // without premium sees it.
        if (ExerGuideController.shared().isLogged()) {
            menuItems.findItem(R.id.signInOption).setTitle("Sign Out");
            header.setVisibility(View.VISIBLE);
            setUserMenuInfo();
            if (ExerGuideController.shared().isPremiumUser()) {
                menuItems.findItem(R.id.navigation_subscribe).setVisible(false);
            } else {
                if (ExerGuideController.shared().isTrainer() && !ExerGuideController.shared().isTrainerIndependent()) {
                    // Non independent trainer
                    menuItems.findItem(R.id.navigation_subscribe).setVisible(false);
                } else {
                    // Free user
                    menuItems.findItem(R.id.navigation_subscribe).setVisible(true);
                }
            }
        } else {
            // When logged out the whole header is hidden and the avatar is reset to the
            // placeholder.
            menuItems.findItem(R.id.signInOption).setTitle("Sign In");
            header.setVisibility(View.GONE);
            image.setImageResource(R.drawable.no_user_avatar);
            menuItems.findItem(R.id.navigation_subscribe).setVisible(true);
        }
        // Tapping the profile header opens settings; the listener is set again on every call.
        layout.setOnClickListener(v -> ScreenController.next(ScreenController.ScreenAction.settings));

        // What's new is visible only for the trainerPlus constant; totum and any other partner
        // hide it.
        switch (ExerGuideController.shared().getCompany()) {
            case totum:
                menuItems.findItem(R.id.navigation_item_whats_new).setVisible(false);
                break;
            case trainerPlus:
                menuItems.findItem(R.id.navigation_item_whats_new).setVisible(true);
                break;
            default:
                menuItems.findItem(R.id.navigation_item_whats_new).setVisible(false);
                break;
        }

    }

    /**
     * Second step of the chain. For the trainerPlus partner the welcome dialog appears until it
     * has been shown, and its completion callback goes on to checkForContentUpdate. In every other
     * case the chain moves on at once.
     */
    private void checkForWelcomeScreen() {
        if (ExerGuideController.shared().getCompany() == TPEnums.PartnerCompany.trainerPlus) {
            if (!ExerGuideController.shared().isWelcomeScreenShown()) {

                new OnboardingDialog().display(getSupportFragmentManager(), () -> checkForContentUpdate());
            }else{
                checkForContentUpdate();
            }
        }else{
            checkForContentUpdate();
        }
    }

    /**
     * First step of the chain. Without a connection it goes straight to checkForWelcomeScreen.
     */
    private void checkForAppUpdate() {
        if (ExerGuideController.shared().hasInternetConnection()) {
            // Queries Google Play asynchronously; the listener below runs when the result arrives.
            new AppUpdaterUtils(this)
                    .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .withListener(new AppUpdaterUtils.UpdateListener() {
                        @Override
                        public void onSuccess(Update update, Boolean isUpdateAvailable) {
                            // When no update is available, or the activity is already finishing,
                            // the dialog is skipped and the chain moves on.
                            if (!isUpdateAvailable || MainActivity.this.isFinishing()) {
                                checkForWelcomeScreen();
                            } else {
                                String newestVersion = update.getLatestVersion();

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_check_app_update, null, false);
                                dialogBuilder.setView(view);
                                final AlertDialog alertDialog = dialogBuilder.create();

                                if (alertDialog.getWindow() != null) {
                                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setCanceledOnTouchOutside(false);

                                    TextView newVersion = (TextView) view.findViewById(R.id.newVersionDescription);
                                    // The layout's own text is the format template. For example, a
                                    // template "Version %s" with latest version "2.1" becomes
                                    // "Version 2.1".
                                    String rawText = newVersion.getText().toString();
                                    rawText = String.format(rawText, newestVersion);
                                    newVersion.setText(rawText);

                                    // Update opens the download URL and leaves the dialog in
                                    // place; only the next-time button dismisses it and resumes
                                    // the chain.
                                    view.findViewById(R.id.updateButton).setOnClickListener(v -> {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(String.valueOf(update.getUrlToDownload()))));
                                    });

                                    view.findViewById(R.id.nextTimeButton).setOnClickListener(v -> {
                                        alertDialog.dismiss();
                                        checkForWelcomeScreen();
                                    });
                                    alertDialog.show();
                                } else {
                                    // Without a window the dialog is never shown, so the error is
                                    // logged and the chain continues.
                                    TPUtility.logErrorInCrashlytics("AppUpdater Error", "Unable to create alert dialog due to getWindow is null and not visible");
                                    checkForWelcomeScreen();
                                }
                            }
                        }

                        @Override
                        public void onFailed(AppUpdaterError error) {
                            // A failed check is logged and then the chain continues.
                            TPUtility.logErrorInCrashlytics("AppUpdater Error", "Something went wrong:\n" + error.name());
                            checkForWelcomeScreen();
                        }
                    })
                    .start();
        } else {
            checkForWelcomeScreen();
        }
    }

    private void checkForContentUpdate() {
        // Only the trainerPlus branch shows what's new after an update (a stored version code
        // below this build's) and catches and logs exceptions; both go on to the onboarding prompt.
        if (ExerGuideController.shared().getCompany() == TPEnums.PartnerCompany.trainerPlus) {
            try {
                // The build's code is stored before the dialog is shown, so the dialog appears
                // once per upgrade. With a stored 40 and build 41, it saves 41 and shows the
                // dialog; the next launch compares 41 with 41 and goes straight to the onboarding
                // prompt. The dialog gets checkForOnboardingPrompt as its callback.
                if (ExerGuideController.shared().getCurrentVersionCode() < BuildConfig.VERSION_CODE) {
                    ExerGuideController.shared().setCurrentVersionCode(BuildConfig.VERSION_CODE);
                    new ContentUpdateDialog(this, this::checkForOnboardingPrompt).show();
                } else {
                    checkForOnboardingPrompt();
                }
            } catch (Exception e) {
                TPUtility.logErrorInCrashlytics(e);
            }
        } else {
            checkForOnboardingPrompt();
        }
    }

    /**
     * Sets the user information on the header.
     */
    private void setUserMenuInfo() {
        // Reads its views from the cached header, so setUpNavigationMenuItems must have run first.
        // It is also called again from the avatar broadcast receiver.
        TextView userName = (TextView) header.findViewById(R.id.nameTextView);
        TextView userEmail = (TextView) header.findViewById(R.id.userEmail);
        TextView userInitial = (TextView) header.findViewById(R.id.drawerProfileInitialTextView);
        ImageView userPhoto = (ImageView) header.findViewById(R.id.drawerProfileImageView);

        // Trainers show their own details; other users show the selected client's. Only the
        // client's email is held to one line, ellipsized at the end. ViewUtility.setUserImage
        // fills the photo or initial from the first name and numeric id.
        if (ExerGuideController.shared().isTrainer()) {
            TPTrainer trainer = ExerGuideController.shared().getTrainer();
            userName.setText(trainer.getFirstName());
            userEmail.setText(trainer.getEmail());

            ViewUtility.setUserImage(this, trainer.getFirstName(), trainer.getNumericID(), userPhoto, userInitial);
        } else {
            TPClient client = ExerGuideController.shared().getSelectedClient();
            userName.setText(client.getFirstName());
            userEmail.setText(client.getEmail());
            userEmail.setSingleLine(true);
            userEmail.setEllipsize(TextUtils.TruncateAt.END);

            ViewUtility.setUserImage(this, client.getFirstName(), client.getNumericID(), userPhoto, userInitial);
        }
    }

    /**
     * Registers for client avatar fetch broadcasts
     */
    private void registerForClientAvatarFetchNotification() {
        // Each "newClientAvatar" local broadcast refills the header through setUserMenuInfo. The
        // filter already limits delivery to that action; the check also guards against a null
        // action.
        clientsAvatarFetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("newClientAvatar")) {
                    setUserMenuInfo();
                }
            }
        };
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(clientsAvatarFetchReceiver, new IntentFilter("newClientAvatar"));
    }
    // </editor-fold>

    public void setupTabLayout() {
        adapter = new ExerciseViewPager(getSupportFragmentManager(), this);
        // A limit of 3 keeps all three pages alive, so switching tabs does not recreate them.
        // Paging is disabled on the NonSwipeableViewpager.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter and links tab taps to pager pages.
        exerciseTab.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Titles by position: 0 favourites, 1 exercise search, 2 workout.
                if (position == 0) {
                    setPageTitle(getString(R.string.FavoriteScreenActionBarTitle));
                } else if (position == 1) {
                    setPageTitle(getString(R.string.ExerciseSearchScreenActionBarTitle));
                } else if (position == 2) {
                    setPageTitle(getString(R.string.Workout));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // assigns custom tab view to the default tab view, done in this order
        exerciseTab.getTabAt(0).setCustomView(adapter.getTabView(0));
        // Tabs must have their custom views before setTabColor reads the label and icon from them.
        // Initial colours are set by hand because the listener below is added only after tab 1 is
        // selected.
        exerciseTab.getTabAt(1).setCustomView(adapter.getTabView(1));
        exerciseTab.getTabAt(2).setCustomView(adapter.getTabView(2));
        setTabColor(exerciseTab.getTabAt(0), false);
        setTabColor(exerciseTab.getTabAt(1), true);
        setTabColor(exerciseTab.getTabAt(2), false);

        // Selecting tab 1 also moves the pager to page 1 and sets previousSelectedTab to 1.
        setDefaultTabOnTabLayout(1);

        // On a tap, TabLayout calls onTabUnselected for the old tab before onTabSelected for the
        // new one, so previousSelectedTab still names the old page during unselect. For example,
        // moving from search (1) to favourites (0): unselect closes the search filter, then select
        // colours tab 0, stores 0, closes any open favourites filter and triggers its onboarding.
        exerciseTab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                setTabColor(tab, true);
                previousSelectedTab = tab.getPosition();
                // On favourites, an open filter is closed with toggleFavouriteFilter(false) and
                // the page's onboarding is triggered. On workouts, fetchWorkout is called. Search
                // needs no extra step.
                if (exerciseTab.getSelectedTabPosition() == 0) {
                    FavouriteScreen screen = (FavouriteScreen) adapter.instantiateItem(MainActivity.this.viewPager, exerciseTab.getSelectedTabPosition());
                    if (screen.isFilterOpened()) {
                        screen.toggleFavouriteFilter(false);
                    }
                    screen.triggerOnboarding();
                } else if (exerciseTab.getSelectedTabPosition() == 2) {
                    WorkoutListScreen screen = (WorkoutListScreen) adapter.instantiateItem(MainActivity.this.viewPager, exerciseTab.getSelectedTabPosition());
                    screen.fetchWorkout();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                setTabColor(tab, false);
                if (previousSelectedTab == 0) {
                    FavouriteScreen screen = (FavouriteScreen) adapter.instantiateItem(MainActivity.this.viewPager, previousSelectedTab);
                    if (screen.isFilterOpened())
                        screen.toggleFavouriteFilter();
                } else if (previousSelectedTab == 1) {
                    SearchExerciseListScreen screen = (SearchExerciseListScreen) adapter.instantiateItem(MainActivity.this.viewPager, previousSelectedTab);
                    if (screen.isFilterOpened())
                        screen.closeFilter();
                } else if (previousSelectedTab == 2) {
                    WorkoutListScreen screen = (WorkoutListScreen) adapter.instantiateItem(MainActivity.this.viewPager, previousSelectedTab);
                    if (screen.isFilterOpened()) {
                        screen.toggleWorkoutFilter();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        // Registers the tab strip as the searchNavigation showcase step, focused with a rounded
        // rectangle and titled with that step's message.
        OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.searchNavigation, new FancyShowCaseView.Builder(this)
                .focusOn(exerciseTab)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .title(OnboardingController.ShowCaseEnum.searchNavigation.showMessage())
                .build());
    }

    private void setDefaultTabOnTabLayout(int index) {
        // Records the index as the previous tab, so the first real tab change knows which page to
        // clean up.
        exerciseTab.getTabAt(index).select();
        previousSelectedTab = index;
    }

    private void setupScroller() {
        try {
            // Replaces ViewPager's private mScroller field by reflection with a CustomScroller
            // built from 500 and a fast-out-slow-in interpolator, which changes how page changes
            // animate. If the field cannot be found or set, the error is logged and the pager
            // keeps its own scroller.
            CustomScroller scroller = new CustomScroller(MainActivity.this, 500, new FastOutSlowInInterpolator());
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics("Bad app", e.getMessage());
        }
    }
}
