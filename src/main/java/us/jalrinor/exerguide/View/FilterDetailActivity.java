/*
 * Lets the user toggle the individual filters of one filter category, laid out as rows of up to
 * three pill buttons. onCreate reads a position and a filter type from the intent extras and takes
 * the matching FilterSection from the controller's list. It then titles the toolbar, applies the
 * theme colours and builds the rows with setList. Each button reads its state from the controller
 * and writes each tap straight back, so the apply button only closes the screen. In favourite
 * mode, maps missing from the favourites list are disabled and lose any selection.
 */
package us.jalrinor.exerguide.View;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility.TPColours;

public class FilterDetailActivity extends AppCompatActivity
{
    Toolbar toolbar;
    TextView toolbarText;
    LinearLayout filterLinearLayout;
    TextView filterNotesHeader;
    Button filterApplyButton;

    /**
     * Every button also gets weight 1, so the row's width is shared equally among its one to three
     * buttons.
     */
    private final int BUTTON_WIDTH = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * These dp sizes are turned into pixels using the system display density. At density 2.0 the
     * height is 120 px, and the 8 and 16 dp gaps are 16 and 32 px.
     */
    private final int BUTTON_HEIGHT = Math.round(60 * Resources.getSystem().getDisplayMetrics().density);
    private final int BUTTON_PADDING_8DP = Math.round(8 * Resources.getSystem().getDisplayMetrics().density);
    private final int BUTTON_PADDING_16DP = Math.round(16 * Resources.getSystem().getDisplayMetrics().density);

    private ArrayList<TPExerciseMap> exerciseMapList;
    /**
     * This list is loaded only in favourite mode, and setExerciseMapButton reads it only in that
     * mode.
     */
    private ArrayList<TPExerciseMap> favouriteExerciseMapList;
    /**
     * The section's category, which is passed to the controller with every add or remove.
     */
    private TPEnums.FilterOptions categoryName;
    private TPEnums.FilterType selectedFilterType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_detail);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        if(getIntent() != null)
        {
            Bundle bundle = getIntent().getExtras();
            // The position indexes the controller's map filter list, so it must be a valid index
            // into that list. The section's filters list is used as it is.
            int position = bundle.getInt(ExerGuideConstants.kPOSITION);
            selectedFilterType = (TPEnums.FilterType) bundle.get(ExerGuideConstants.kFILTER_TYPE);
            FilterSection filterSection = ExerGuideController.shared().getMapFilterOptions().get(position);
            categoryName = filterSection.getCategory();
            exerciseMapList = filterSection.getFilters();

            filterNotesHeader.setText(filterSection.getDescription());
        }

        if (getSupportActionBar() != null)
        {
            // The focus category is titled "Type"; every other category shows its own name.
            if(categoryName.getValue() == TPEnums.FilterOptions.focus.getValue())
            {
                toolbarText.setText("Type");
            }
            else
            {
                toolbarText.setText(categoryName.getName());
            }

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // This is called after home-as-up is enabled, because setColours tints the navigation
            // icon that this setting provides.
            setColours();
        }

        setList();
    }

    /**
     * Builds the button rows inside filterLinearLayout from exerciseMapList, and a null or empty
     * list adds nothing. It must run after selectedFilterType is read, since that decides whether
     * the favourites list is loaded first.
     */
    private void setList()
    {
        // Get Favourite Exercise List
        if(selectedFilterType == TPEnums.FilterType.FAVOURITE)
        {
            favouriteExerciseMapList = ExerGuideController.shared().getFavouriteExercisesListOfExerciseMaps();
        }

        // Predicate
        if(exerciseMapList == null || exerciseMapList.size() <= 0) { return; }

        // Split into 3s
        final ArrayList<ArrayList<TPExerciseMap>> partition = new ArrayList<>();
        // Groups the maps three at a time in list order, so seven maps give rows of 3, 3 and 1.
        ArrayList<TPExerciseMap> buttonRow = new ArrayList<>();
        for (TPExerciseMap exerciseMap : exerciseMapList)
        {
            buttonRow.add(exerciseMap);
            if (buttonRow.size() == 3)
            {
                partition.add(buttonRow);
                buttonRow = new ArrayList<>();
            }
        }

        // This is always true, since the row is reset on reaching 3, so the leftover row is added
        // even when empty. With six maps the partition is 3, 3 and an empty row, which the loop
        // below skips because no branch handles size 0.
        if(buttonRow.size() < 3)
        {
            partition.add(buttonRow);
        }

        // The left outer margin is 16 dp on every row. The right outer margin is 16 dp on one- and
        // two-button rows and 8 dp on three-button rows. Neighbouring buttons end up 16 dp apart,
        // 8 dp from each side.
        for (ArrayList<TPExerciseMap> row : partition)
        {
            if (row.size() == 1)
            {
                // Create Linear Layout for the row
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                           LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Turns off baseline alignment so buttons with different text sizes are not
                // shifted to line up their text.
                linearLayout.setBaselineAligned(false);

                // Button
                Button button = new Button(this);
                TPExerciseMap exerciseMap = row.get(0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1);
                params.setMargins(BUTTON_PADDING_16DP, BUTTON_PADDING_8DP, BUTTON_PADDING_16DP, BUTTON_PADDING_8DP);
                button.setLayoutParams(params);
                setExerciseMapButton(button, exerciseMap);
                linearLayout.addView(button);

                // Add set to LinearLayout
                filterLinearLayout.addView(linearLayout);
            }
            else if (row.size() == 2)
            {
                // Create Linear Layout for the row
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                           LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setBaselineAligned(false);

                // Set 1
                Button button1 = new Button(this);
                TPExerciseMap exerciseMap1 = row.get(0);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1);
                params1.setMargins(BUTTON_PADDING_16DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP);
                button1.setLayoutParams(params1);
                setExerciseMapButton(button1, exerciseMap1);

                // Set 2
                Button button2 = new Button(this);
                TPExerciseMap exerciseMap2 = row.get(1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1);
                params2.setMargins(BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_16DP, BUTTON_PADDING_8DP);
                button2.setLayoutParams(params2);
                setExerciseMapButton(button2, exerciseMap2);

                linearLayout.addView(button1);
                linearLayout.addView(button2);

                // Add set to LinearLayout
                filterLinearLayout.addView(linearLayout);
            }
            else if (row.size() == 3)
            {
                // Create Linear Layout for the row
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                           LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setBaselineAligned(false);

                // Set 1
                Button button1 = new Button(this);
                TPExerciseMap exerciseMap1 = row.get(0);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1);
                params1.setMargins(BUTTON_PADDING_16DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP);
                button1.setLayoutParams(params1);
                setExerciseMapButton(button1, exerciseMap1);

                // Set 2
                Button button2 = new Button(this);
                TPExerciseMap exerciseMap2 = row.get(1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1);
                params2.setMargins(BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP);
                button2.setLayoutParams(params2);
                setExerciseMapButton(button2, exerciseMap2);

                // Set 3
                Button button3 = new Button(this);
                TPExerciseMap exerciseMap3 = row.get(2);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1);
                params3.setMargins(BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP, BUTTON_PADDING_8DP);
                button3.setLayoutParams(params3);
                setExerciseMapButton(button3, exerciseMap3);

                linearLayout.addView(button1);
                linearLayout.addView(button2);
                linearLayout.addView(button3);

                // Add set to LinearLayout
                filterLinearLayout.addView(linearLayout);
            }
        }
    }

    /**
     * Styles one button for a map and wires its toggle. The background resource is set before any
     * disabled colouring, because that colouring recolours this drawable.
     */
    private void setExerciseMapButton(final Button button, final TPExerciseMap exerciseMap)
    {
        button.setPadding(BUTTON_PADDING_8DP, 0, BUTTON_PADDING_8DP, 0);
        button.setAllCaps(false);

        button.setBackgroundResource(R.drawable.rounded_filter_tag_button);
        button.setText(exerciseMap.getName());

        if(selectedFilterType == TPEnums.FilterType.FAVOURITE)
        {
            // In favourite mode only favourited maps can be tapped, and a disabled button receives
            // no clicks, so its selection cannot be toggled.
            button.setEnabled(favouriteExerciseMapList.contains(exerciseMap));

            //if favouriteExercises contains, then set selected colours
            if(favouriteExerciseMapList.contains(exerciseMap))
            {
                setFilterButtonColours(button, ExerGuideController.shared().isFilterSelected(exerciseMap, selectedFilterType));
            }
            else
            {
                // A selection left on a map that is no longer a favourite is removed from the
                // controller, so it stops applying.
                if(ExerGuideController.shared().isFilterSelected(exerciseMap, selectedFilterType))
                {
                    ExerGuideController.shared().removeFilter(exerciseMap, categoryName, selectedFilterType);
                }

                setFilterButtonDisabledColours(button);
            }
        }
        else
        {
            setFilterButtonColours(button, ExerGuideController.shared().isFilterSelected(exerciseMap, selectedFilterType));
        }

        //set button size based on textLength
        if (exerciseMap.getName().length() < 14)
        {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        else if (exerciseMap.getName().length() < 18)
        {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        else
        {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        }

        button.setText(exerciseMap.getName());

        // The current state is read from the controller at tap time rather than cached, so the
        // toggle follows whatever the controller holds. The colour flips first, then the filter is
        // added or removed.
        button.setOnClickListener((View v) ->
        {
            Button buttonView = (Button)v;

            if (!ExerGuideController.shared().isFilterSelected(exerciseMap, selectedFilterType))
            {
                setFilterButtonColours(buttonView, true);
                ExerGuideController.shared().addFilter(exerciseMap, categoryName, selectedFilterType);
            }
            else
            {
                setFilterButtonColours(buttonView, false);
                ExerGuideController.shared().removeFilter(exerciseMap, categoryName, selectedFilterType);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // Up in the toolbar acts like back, which finishes the activity and so plays the slide
            // transition below.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish()
    {
        super.finish();
        // This is set after super.finish, so the closing animation applies whether the screen ends
        // through back, up or the apply button.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Filters were already saved to the controller on each tap, so applying only closes the
     * screen.
     */
    public void onFilterApplyButton(View view)
    {
        finish();
    }

    /**
     * Selected buttons get the selected background and bold text, and unselected ones get the
     * plain background and regular text. The text is dark grey in both cases.
     */
    private void setFilterButtonColours(Button button, boolean selected)
    {
        button.setTextColor(TPColours.darkGrey.getColour());

        if(selected)
        {
            button.setBackgroundResource(R.drawable.rounded_filter_tag_button_selected);
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else
        {
            button.setBackgroundResource(R.drawable.rounded_filter_tag_button);
            button.setTypeface(Typeface.DEFAULT);
        }
    }

    private void setFilterButtonDisabledColours(Button button)
    {
        button.setTextColor(TPColours.textColorOnDarkBackground().getColour());

        // mutate gives this button its own drawable state, so recolouring it does not tint other
        // buttons loaded from the same resource. The cast needs that background to be a shape
        // drawable.
        GradientDrawable gdb = (GradientDrawable)button.getBackground().mutate();
        gdb.setColor(TPColours.defaultDarkBackgroundColour().getColour());
    }

    /**
     * Themes the toolbar, its title and the apply button. It needs the navigation icon to be
     * present and the apply button's background to be a shape drawable.
     */
    public void setColours()
    {
        // Tool Bar
        toolbar.setBackgroundColor(TPColours.mainColour().getColour());
        toolbar.getNavigationIcon().setColorFilter(TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
        toolbarText.setTextColor(TPColours.defaultBackgroundColour().getColour());

        // Apply Button
        GradientDrawable gdb = (GradientDrawable)filterApplyButton.getBackground();
        gdb.setColor(TPColours.requestMainColour().getColour());
        filterApplyButton.setTextColor(TPColours.textColorOnDarkBackground().getColour());
    }
}
