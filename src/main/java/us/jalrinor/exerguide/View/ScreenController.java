/*
 * Routes navigation through static state: screens register themselves with setActivity, and next
 * maps a ScreenAction to a target activity class and launch flags, copies any extras, and starts
 * it from the registered activity. It also holds the single loading dialog that is shown and
 * hidden around async work, and opens the external app link with a store-link fallback. The last
 * activity passed to setActivity is the one every later next call launches from.
 */
package us.jalrinor.exerguide.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseScreen;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.SettingsScreen.ChangePasswordActivity;
import us.jalrinor.exerguide.View.SettingsScreen.ProfileActivity;
import us.jalrinor.exerguide.View.SettingsScreen.SettingsActivity;
import us.jalrinor.exerguide.View.SignUpScreen.SignUpScreen;
import us.jalrinor.exerguide.View.WorkoutScreen.WorkoutDetailActivity;

public class ScreenController {

    /**
     * Holds only the latest loading screen; showing again replaces the reference, so one dismiss
     * call closes only the newest.
     */
    private static LoadingScreen loadingScreen;

    public enum ScreenAction {
        signIn, signUp, mainActivity, detailExerciseActivity, workoutDetailActivity, aboutActivity,
        legalActivity, clientFirstSignIn, searchExerciseListScreen, settings, profile, changePassword,
        onboarding, filterDetail, workoutFilterDetail }

    /**
     * Must be set through setActivity before next runs; next uses it both as the Intent's context
     * and to start the activity.
     */
    private static AppCompatActivity currentActivity;

    private ScreenController() {}

    public static void next(ScreenAction screenAction) {
        next(screenAction, null);
    }

    public static void next(ScreenAction screenAction, Bundle extras) {
        Intent intent;
        switch (screenAction) {
            case signIn:
                intent = new Intent(currentActivity, SignInScreen.class);
                // SINGLE_TOP reuses the screen when it is already on top instead of stacking a
                // second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case signUp:
                intent = new Intent(currentActivity, SignUpScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case mainActivity:
                intent = new Intent(currentActivity, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity, so going home
                // leaves no screens stacked on it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case detailExerciseActivity:
                intent = new Intent(currentActivity, DetailExerciseScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case workoutDetailActivity:
                intent = new Intent(currentActivity, WorkoutDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case aboutActivity:
                intent = new Intent(currentActivity, AboutViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case legalActivity:
                intent = new Intent(currentActivity, LegalAndPrivacyViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case clientFirstSignIn:
                intent = new Intent(currentActivity, ClientFirstSignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case searchExerciseListScreen:
                // Opens the same MainActivity as mainActivity but only clears the stack above it,
                // without NEW_TASK.
                intent = new Intent(currentActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case settings:
                intent = new Intent(currentActivity, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case profile:
                intent = new Intent(currentActivity, ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case changePassword:
                intent = new Intent(currentActivity, ChangePasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case filterDetail:
                intent = new Intent(currentActivity, FilterDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case workoutFilterDetail:
                intent = new Intent(currentActivity, WorkoutFilterDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            // Actions without a case, such as onboarding, open MainActivity with no flags.
            default:
                intent = new Intent(currentActivity, MainActivity.class);
                break;
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        currentActivity.startActivity(intent);
    }

    public static void setActivity(AppCompatActivity activity) {
        currentActivity = activity;
    }

    public static void showLoadingScreen(final Context context) {
        loadingScreen = new LoadingScreen(context);
        loadingScreen.show();
    }

    public static void dismissLoadingScreen() {
        // Requires an earlier showLoadingScreen, since loadingScreen is null until the first show.
        loadingScreen.dismiss();
    }

    public static void showTrainerPlusDownloadPage(final Context context) {
        // Tries the app link first; any exception from that launch, such as no app handling the
        // link, switches to the store link, and a failure there is not caught.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.trainerplus_app_link)));
            // NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Fall back to the Play Store link if the app link can't be opened
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.trainerplus_play_store_link)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
