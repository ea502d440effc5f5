/*
 * Shows the signed-in user's three email notification flags as switches, saves them on demand, and
 * opens the profile and change password screens. onCreate takes the settings object of the trainer
 * or the client, whichever the user is, and sets the switches from it. onSaveButtonClick builds a
 * new settings value from the switches, keeping the stored units, and sends it. Only on success
 * are the flags copied back into the held object, so after a failed save that object still has the
 * old flags.
 */
package us.jalrinor.exerguide.View.SettingsScreen;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Settings of the signed-in user: the email notification flags, and the ways to the profile and
 * change password screens. Reached from the drawer header, which is shown only while signed in.
 */
public class SettingsActivity extends AppCompatActivity {

    // Bound by SettingsActivity$$ViewBinder
    Toolbar toolbar;

    TextView toolbarText;

    SwitchCompat emailPromotionsSwitch;

    SwitchCompat emailReportsSwitch;

    SwitchCompat emailMiscellaneousSwitch;

    /**
     * The current user's own settings object, kept in step after each successful save.
     */
    private TPUserSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            toolbarText.setText(R.string.settingsScreenTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
            toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
            toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        }

        // isTrainer decides whether the trainer's or the client's settings are used; that same
        // object is updated in place after a save.
        settings = ExerGuideController.shared().isTrainer()
                ? ExerGuideController.shared().getTrainer().getSettings()
                : ExerGuideController.shared().getClient().getSettings();

        emailPromotionsSwitch.setChecked(settings.isEmailPromotions());
        emailReportsSwitch.setChecked(settings.isEmailReports());
        emailMiscellaneousSwitch.setChecked(settings.isEmailMiscellaneous());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, so ScreenController.next below starts from this screen again after
        // coming back from profile or change password.
        ScreenController.setActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveButtonClick(View view) {
        // Units are not shown on this screen, so they are carried over unchanged from the held
        // settings; only the three flags come from the switches.
        TPUserSettings newSettings = new TPUserSettings(settings.getUnits(),
                emailPromotionsSwitch.isChecked(),
                emailReportsSwitch.isChecked(),
                emailMiscellaneousSwitch.isChecked());

        ScreenController.showLoadingScreen(this);
        ExerGuideController.shared().updateUser(newSettings, new IExerGuideController() {
            @Override
            public void onSuccess() {
                ScreenController.dismissLoadingScreen();
                // Done only here, after the server accepted the change. A failed save leaves the
                // held flags as they were, while the switches keep the user's choice.
                settings.setEmailPromotions(newSettings.isEmailPromotions());
                settings.setEmailReports(newSettings.isEmailReports());
                settings.setEmailMiscellaneous(newSettings.isEmailMiscellaneous());
                Toast.makeText(getBaseContext(), R.string.settingsSaved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ExerGuideController.ExerGuideErrors error) {
                ScreenController.dismissLoadingScreen();
                // On failure the switches are not reset, so pressing save again resends the same
                // choice.
                new SimpleTextDialog(SettingsActivity.this, "", error.getMessage()).show();
            }
        });
    }

    public void onProfileButtonClick(View view) {
        // ScreenController was given this activity in onResume and opens the next screen from it.
        ScreenController.next(ScreenController.ScreenAction.profile);
    }

    public void onChangePasswordButtonClick(View view) {
        ScreenController.next(ScreenController.ScreenAction.changePassword);
    }
}
