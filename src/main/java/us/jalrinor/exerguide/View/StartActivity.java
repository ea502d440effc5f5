package us.jalrinor.exerguide.View;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: restores a saved session behind the loading screen, then opens the main screen,
 * which serves signed-in and signed-out users alike.
 */
public class StartActivity extends AppCompatActivity implements IExerGuideController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onResume, so this is the current activity before the loading
        // screen is shown.
        ScreenController.setActivity(this);
        ScreenController.showLoadingScreen(this);
        // This activity is the callback. Both outcomes open the main screen, so a missing or
        // expired session still ends up there, signed out.
        ExerGuideController.shared().checkUserAlreadyLogged(this);
    }

    @Override
    public void onSuccess() {
        openMainScreen();
    }

    @Override
    public void onFail(ExerGuideController.ExerGuideErrors error) {
        openMainScreen();
    }

    private void openMainScreen() {
        // The session check may report a failure and then go on to succeed; only the first answer
        // opens the main screen.
        if (isFinishing()) {
            // isFinishing() is true after the first finish(), so any later answer returns here.
            return;
        }
        ScreenController.dismissLoadingScreen();
        ScreenController.next(ScreenController.ScreenAction.mainActivity);
        finish();
    }
}
