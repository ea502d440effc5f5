/*
 * A single shared helper that opens the detail screen through ScreenController and shows loading
 * spinners. startProgress and finishProgress share one dialog field, so each finish dismisses the
 * dialog from the latest start. countDownProgressTimer shows its own spinner, dismisses it after
 * three seconds, and replaces any earlier timer.
 */
package us.jalrinor.exerguide.View.DetailExerciseScreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

import us.jalrinor.exerguide.View.ScreenController;

public class DetailExerciseViewController {
    private Context context;

    //Mark: Property
    //Singleton
    private static DetailExerciseViewController instance;
    /**
     * These hold the latest timer and its dialog so that the next countDownProgressTimer call can
     * cancel and dismiss them.
     */
    private CountDownTimer progressTimer;
    private ProgressDialog progressTimerDialog;

    /*
    SINGLETON
     */
    private DetailExerciseViewController() {}

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DetailExerciseViewController shared() {
        if (instance == null) {
            instance = new DetailExerciseViewController();
        }

        return instance;
    }


    public void startDetailExercise(Context context) {
        this.context =  context;
        ScreenController.next(ScreenController.ScreenAction.detailExerciseActivity);
    }

    ProgressDialog dialog;
    public void startProgress(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading. Please wait...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );

        dialog.show();
    }

    public void finishProgress() {
        dialog.dismiss();
    }

    public void countDownProgressTimer(Context context) {
        this.context = context;
        ProgressDialog dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);

        // Cancelling the previous timer also dismisses its dialog, which would otherwise only be
        // dismissed in onFinish.
        if (progressTimer != null) {
            progressTimer.cancel();
            dismissQuietly(progressTimerDialog);
        }
        progressTimerDialog = dialog;
        // Runs for 3000 ms with 1000 ms ticks; onTick does nothing and only onFinish acts.
        progressTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismissQuietly(dialog);
            }
        }.start();
    }

    /**
     * Called both from onFinish and when a newer timer replaces this one, so the dialog may
     * already have left its window.
     */
    private static void dismissQuietly(ProgressDialog d) {
        try {
            d.dismiss();
        } catch (IllegalArgumentException e) {
            // The dialog's window was already removed along with its screen.
        }
    }
}
