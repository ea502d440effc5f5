/*
 * Shows the about screen: a toolbar with its own title text, the installed version name, an info
 * text and a contact line. Tapping the contact line opens an email chooser. onCreate must inflate
 * the layout before ButterKnife binds the fields. It must then set the action bar before
 * setColours tints its navigation icon.
 */
package us.jalrinor.exerguide.View;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class AboutViewActivity extends AppCompatActivity {

    // Bound by AboutViewActivity$$ViewBinder
    public TextView textViewAboutUs;
    public TextView textViewContactUs;

    public Toolbar toolbar;
    public TextView toolbarText;
    public TextView appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_view);

        // Binding has to follow setContentView because the binder finds the views in the inflated
        // content. Every field stays null until this call.
        ButterKnife.bind(this);

        // setSupportActionBar needs the bound toolbar, so it must come after bind.
        setSupportActionBar(this.toolbar);


        if (getSupportActionBar() != null) {
            toolbarText.setText(getString(R.string.AboutScreenActionBarTitle));
            // The built-in title is hidden because toolbarText shows the screen title instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        String versionName;
        // The version comes from the package manager at run time. If the lookup fails, the error
        // is logged to Crashlytics and placeholder text is shown.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            this.appVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            TPUtility.logErrorInCrashlytics(e);
            this.appVersion.setText("Error \uD83D\uDE1E");
        }

        this.textViewAboutUs.setText(R.string.AboutTextInfo);
        //Add mail emoji to the email text.
        String emailText = this.textViewContactUs.getText().toString();
        int mailEmojiCodePoint = 128232;
        // Character.toChars is used because the code point is above 65535, which is too large for
        // one Java char. It yields a two-char surrogate pair.
        emailText = emailText + " " + new String(Character.toChars(mailEmojiCodePoint));
        this.textViewContactUs.setText(emailText);
        // setColours calls getNavigationIcon, which only has an icon once
        // setDisplayHomeAsUpEnabled(true) has run above.
        this.setColours();
    }

    public void onContactUsTextClick(View view) {
        String supportEmail = getString(R.string.trainerSupportEmail);
        String subject = getString(R.string.emailSubject);

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        // The subject is passed as an extra.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmailTitle)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to ScreenController on every resume, including when the user
        // returns from the email chooser.
        ScreenController.setActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setColours() {
        this.toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());

        this.toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
        this.toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
    }
}
