/*
 * Presents a list of legal documents under a custom toolbar and opens the chosen one in an
 * external viewer. onCreate binds the views, installs the toolbar with its own title text, fills
 * the list from a string array resource, registers itself as the click listener and applies theme
 * colours from TPViewUtility. A tap maps the row position to a URL string resource and fires an
 * ACTION_VIEW intent. The toolbar's home button goes back, and onResume registers the activity
 * with ScreenController.
 */
package us.jalrinor.exerguide.View;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Creates the Legal and Privacy view page.
 */
public class LegalAndPrivacyViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    public Toolbar toolbar;

    public TextView toolbarText;

    public ListView listView;

    /**
     * Row order comes from the LegalScreenListItem array and must match the position cases in
     * onItemClick.
     */
    private String[] legalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_and_privacy_view);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // Remove the title as we want a custom one attached to the Activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Also turns on the up arrow, whose navigation icon setColours later tints, so this has to
        // run before setColours.
        setPageTitle(getString(R.string.LegalScreenActionBarTitle));

        // Setup the ListView
        setupList();

        listView.setOnItemClickListener(this);

        // Set the page colours.
        setColours();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Positions 0, 1 and 2 map to the first three list rows; for example, tapping the second
        // row (position 1) opens the URL in the privacy string resource.
        switch (position)
        {
            case 0:
                // Terms of service
                intent.setData(Uri.parse(getString(R.string.termsofService)));
                break;

            case 1:
                // Privacy Page
                intent.setData(Uri.parse(getString(R.string.privacy)));
                break;

            case 2:
                intent.setData(Uri.parse(getString(R.string.openSourceContributor)));
                break;
        }

        // Starts the viewer in its own task instead of stacking it on this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered on every resume rather than once in onCreate, so returning to this screen
        // makes it the current activity again.
        ScreenController.setActivity(this);
    }

    /**
     * Sets up the list view.
     */
    public void setupList()
    {
        // Setting up the names in the list view
        legalInfo = getResources().getStringArray(R.array.LegalScreenListItem);

        // Each row inflates legal_privacy_cell and places its string into that layout's text1
        // view.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.legal_privacy_cell, R.id.text1, legalInfo);
        listView.setAdapter(arrayAdapter);
    }

    public void setPageTitle(String title)
    {
        // With no action bar installed, neither the title text nor the up arrow is set.
        if (getSupportActionBar() != null)
        {
            toolbarText.setText(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setColours()
    {
        // The toolbar background uses the main colour, while the icon and title use the default
        // background colour so they contrast with it.
        toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
        toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
        toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
    }
}
