/*
 * Shows and edits the signed-in user's first and last name and photo. onCreate fills the name
 * fields from ExerGuideController's current user, and onSaveButtonClick sends both trimmed names
 * through updateProfile. A tap on the photo opens the system content picker for images, and
 * onActivityResult decodes the chosen image and sends it through updateUserPhoto. Each server call
 * shows the loading screen and takes it down in both callbacks, with a toast on success and a
 * dialog with the error's message on failure. Unlike the change password screen, this one stays
 * open after saving.
 */
package us.jalrinor.exerguide.View.SettingsScreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import java.io.InputStream;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.model.TPAbstractUser;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Profile of the signed-in user: first and last name, and the photo, which is uploaded as soon as
 * an image is picked. The drawer header reads both again the next time the drawer moves.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to tell the picker's answer apart from any other
     * result.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    // Bound by ProfileActivity$$ViewBinder
    Toolbar toolbar;

    TextView toolbarText;

    ImageView profileImageView;

    EditText firstNameEditText;

    EditText lastNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            toolbarText.setText(R.string.profileScreenTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
            toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
            toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        }

        // The names are read only here, on create, so a change made elsewhere shows only when the
        // screen is opened again.
        TPAbstractUser user = ExerGuideController.shared().getCurrentUser();
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();

        // Both names are trimmed first, so a name of only spaces counts as missing and nothing is
        // sent.
        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(this, R.string.ClientFirstSignInFillAllTextFields, Toast.LENGTH_SHORT).show();
        } else {
            ScreenController.showLoadingScreen(this);
            ExerGuideController.shared().updateProfile(firstName, lastName, new IExerGuideController() {
                @Override
                public void onSuccess() {
                    ScreenController.dismissLoadingScreen();
                    Toast.makeText(getBaseContext(), R.string.profileSaved, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors error) {
                    ScreenController.dismissLoadingScreen();
                    new SimpleTextDialog(ProfileActivity.this, "", error.getMessage()).show();
                }
            });
        }
        // Hides the keyboard whether or not the form was sent.
        ViewUtility.hideSoftKeyboard(view);
    }

    public void onProfileImageClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Limits the picker to image types; the chosen item comes back as a URI in
        // onActivityResult.
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns silently when the answer is for another request, the user backed out, or no URI
        // came back.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        Bitmap bitmap;
        // try-with-resources closes the stream as soon as decoding ends, before the upload starts.
        try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
            return;
        }

        ScreenController.showLoadingScreen(this);
        ExerGuideController.shared().updateUserPhoto(bitmap, new IExerGuideController() {
            @Override
            public void onSuccess() {
                ScreenController.dismissLoadingScreen();
                // The image view changes only after the server accepted the photo, so a failed
                // upload leaves the old picture showing.
                profileImageView.setImageBitmap(bitmap);
                Toast.makeText(getBaseContext(), R.string.profilePhotoSaved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ExerGuideController.ExerGuideErrors error) {
                ScreenController.dismissLoadingScreen();
                new SimpleTextDialog(ProfileActivity.this, "", error.getMessage()).show();
            }
        });
    }
}
