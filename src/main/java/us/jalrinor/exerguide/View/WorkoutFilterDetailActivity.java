/*
 * Shows the tags of one workout filter section and lets the user toggle each tag as a selected
 * filter. onCreate reads a section index from the intent extras and looks the section up in the
 * shared ExerGuideController. It then picks a display mode from the section's filter option.
 * setList builds either rows of up to three toggle buttons inside the scroll view, or a
 * RecyclerView of WorkoutFilterDetailAdapter cells. Every toggle updates the controller at once,
 * so the apply button only closes the screen.
 */
package us.jalrinor.exerguide.View;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

public class WorkoutFilterDetailActivity extends AppCompatActivity {

    /**
     * Chooses between the button rows in the nested scroll view (list) and the recycler of
     * name-plus-description cells (detailed).
     */
    private enum FilterDisplayMode {
        list,
        detailed
    }

    /**
     * Package-private because the generated binder assigns these directly; they stay null until
     * ButterKnife.bind has run in onCreate.
     */
    Toolbar toolbar;
    TextView toolbarText;

    LinearLayout filterLinearLayout;
    TextView filterNotesHeader;
    RecyclerView workoutFilterDetailRecyclerView;
    NestedScrollView workoutFilterDetailNestedScrollView;
    Button filterApplyButton;

    /**
     * Set in onCreate: equipment, workoutType and fitnessLevel get detailed, and every other
     * filter option gets list.
     */
    private FilterDisplayMode displayMode;
    private WorkoutFilterSection workoutFilterSection;
    private TPEnums.WorkoutFilterOptions categoryName;
    /**
     * This is the section's own tag list, and in detailed mode the same list is handed to the
     * adapter.
     */
    private ArrayList<TPWorkoutTag> workoutTagList;

    /**
     * Buttons fill the row's width, and each also carries weight 1 so the buttons in one row split
     * the width evenly.
     */
    private final int BUTTON_WIDTH = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Sizes in dp are turned into pixels with the system display density and rounded; at density
     * 2.625 the 60dp height becomes round(157.5) = 158 px, and 8dp and 16dp become 21 and 42 px.
     */
    private final int BUTTON_HEIGHT = Math.round(60 * Resources.getSystem().getDisplayMetrics().density);
    private final int BUTTON_PADDING_8DP = Math.round(8 * Resources.getSystem().getDisplayMetrics().density);
    private final int BUTTON_PADDING_16DP = Math.round(16 * Resources.getSystem().getDisplayMetrics().density);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_filter_detail);
        // bind must follow setContentView so the binder finds the inflated views, and must come
        // before setSupportActionBar, which needs the toolbar field.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);


        if (getIntent() != null)
        {
            // The caller must pass the section's position under kPOSITION; it indexes the
            // controller's section list, so a value out of range throws here.
            int sectionIndex = getIntent().getExtras().getInt(ExerGuideConstants.kPOSITION);
            this.workoutFilterSection = ExerGuideController.shared().getWorkoutFilterSections().get(sectionIndex);
            switch (this.workoutFilterSection.getWorkoutFilterOption())
            {
                case equipment:
                case workoutType:
                case fitnessLevel:
                    this.displayMode = FilterDisplayMode.detailed;
                    break;
                default:
                    this.displayMode = FilterDisplayMode.list;
                    break;
            }
            this.categoryName = this.workoutFilterSection.getWorkoutFilterOption();
            this.workoutTagList = this.workoutFilterSection.getWorkoutTag();
            // The section description is parsed as HTML, so markup in it is rendered rather than
            // shown as raw text.
            filterNotesHeader.setText(Html.fromHtml(this.workoutFilterSection.getDescription()));
        }

        if (getSupportActionBar() != null) {
            // The title comes from the filter option's toString and goes into the custom
            // toolbarText view, which is why the built-in title is hidden below.
            toolbarText.setText(this.categoryName.toString());
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // setColours runs after the up button is enabled, because it tints the toolbar's
            // navigation icon.
            setColours();
        }
        // Runs after the fields above have been set from the intent.
        setList();
    }

    /**
     * List mode splits the tags, in order, into groups of three, and each group becomes one
     * horizontal row in filterLinearLayout; 5 tags give [t0,t1,t2] and [t3,t4], so a row of three
     * and then a row of two.
     */
    private void setList(){
        if (this.displayMode == FilterDisplayMode.list){
            workoutFilterDetailNestedScrollView.setVisibility(View.VISIBLE);
            workoutFilterDetailRecyclerView.setVisibility(View.GONE);
            // List mode
            if (this.workoutFilterSection != null || this.workoutTagList.size() > 0)
            {
                ArrayList<ArrayList<TPWorkoutTag>> workoutTagGroupsOfThree = new ArrayList<>();
                ArrayList<TPWorkoutTag> workoutTagListOfThree = new ArrayList<>();

                for (int i = 0; i < this.workoutTagList.size(); i++) {
                    TPWorkoutTag workoutToAdd = this.workoutTagList.get(i);
                    workoutTagListOfThree.add(workoutToAdd);

                    if (workoutTagListOfThree.size() == 3) {
                        // Add WorkoutTag List of 3 to the big WorkoutTag List
                        workoutTagGroupsOfThree.add(workoutTagListOfThree);
                        // Start building a new WorkoutTag Group of 3
                        workoutTagListOfThree = new ArrayList<TPWorkoutTag>();
                    }
                }
                // In case that there was not 3 at the end
                if (workoutTagListOfThree.size() <3){
                    workoutTagGroupsOfThree.add(workoutTagListOfThree);
                }

                // Now build the view
                for (ArrayList<TPWorkoutTag> workoutTags : workoutTagGroupsOfThree){

                    // A single leftover tag gets a row of its own, with 16dp margins on both
                    // sides.
                    if (workoutTags.size() == 1){
                        // create a linear layout
                        LinearLayout newLinearLayout = new LinearLayout(this);
                        // Rows wrap their content height, and each button sets its own 60dp
                        // height.
                        newLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(BUTTON_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
                        newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // With baseline alignment off, buttons with different text sizes in one
                        // row are not shifted vertically to line up their text.
                        newLinearLayout.setBaselineAligned(false);
                        // add 1 button to the linear layout
                        Button newButton = new Button(this);
                        TPWorkoutTag buttonTag = workoutTags.get(0);
                        // Also set the layout parameters
                        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1.0f);
                        lLayoutParams.setMargins(BUTTON_PADDING_16DP,BUTTON_PADDING_8DP,BUTTON_PADDING_16DP,BUTTON_PADDING_8DP);
                        newButton.setLayoutParams(lLayoutParams);

                        setWorkoutTagButton(newButton, buttonTag);
                        newLinearLayout.addView(newButton);
                        // add linear layout to the scrollview
                        filterLinearLayout.addView(newLinearLayout);
                    }
                    else if (workoutTags.size() == 2){
                        // create a linear layout
                        LinearLayout newLinearLayout = new LinearLayout(this);
                        newLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(BUTTON_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
                        newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        newLinearLayout.setBaselineAligned(false);
                        // add 2 buttons to the linear layout
                        for (int i = 0; i < 2; i++){
                            Button newButton = new Button(this);
                            TPWorkoutTag buttonTag = workoutTags.get(i);

                            // Also set the layout parameters
                            LinearLayout.LayoutParams lLayoutParams;
                            // Outer edges get 16dp and inner edges 8dp, so two neighbouring
                            // buttons sit 8+8 = 16dp apart, matching the row's outer margins.
                            if (i == 0){
                                lLayoutParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1.0f);
                                lLayoutParams.setMargins(BUTTON_PADDING_16DP,BUTTON_PADDING_8DP,BUTTON_PADDING_8DP,BUTTON_PADDING_8DP);
                            } else {
                                lLayoutParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1.0f);
                                lLayoutParams.setMargins(BUTTON_PADDING_8DP,BUTTON_PADDING_8DP,BUTTON_PADDING_16DP,BUTTON_PADDING_8DP);
                            }

                            newButton.setLayoutParams(lLayoutParams);

                            setWorkoutTagButton(newButton, buttonTag);
                            newLinearLayout.addView(newButton);
                        }
                        // add linear layout to the scrollview
                        filterLinearLayout.addView(newLinearLayout);

                    } else if (workoutTags.size() == 3) {
                        // create a linear layout
                        LinearLayout newLinearLayout = new LinearLayout(this);
                        newLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(BUTTON_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
                        newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        newLinearLayout.setBaselineAligned(false);
                        // add 3 buttons to the linear layout
                        for (int i = 0; i < 3; i++){
                            Button newButton = new Button(this);
                            TPWorkoutTag buttonTag = workoutTags.get(i);

                            LinearLayout.LayoutParams lLayoutParams;
                            // The same edge rule holds here, and the middle button gets 8dp on
                            // both of its sides.
                            if (i == 0){
                                lLayoutParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1.0f);
                                lLayoutParams.setMargins(BUTTON_PADDING_16DP,BUTTON_PADDING_8DP,BUTTON_PADDING_8DP,BUTTON_PADDING_8DP);
                            } else if (i == 1) {
                                lLayoutParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1.0f);
                                lLayoutParams.setMargins(BUTTON_PADDING_8DP,BUTTON_PADDING_8DP,BUTTON_PADDING_8DP,BUTTON_PADDING_8DP);
                            } else {
                                lLayoutParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT, 1.0f);
                                lLayoutParams.setMargins(BUTTON_PADDING_8DP,BUTTON_PADDING_8DP,BUTTON_PADDING_16DP,BUTTON_PADDING_8DP);
                            }

                            // Set the button layout parameters
                            newButton.setLayoutParams(lLayoutParams);
                            setWorkoutTagButton(newButton, buttonTag);
                            newLinearLayout.addView(newButton);
                        }
                        // add linear layout to the scrollview
                        filterLinearLayout.addView(newLinearLayout);
                    }

                }
            }
        }
        else {
            // Detailed mode hides the scroll view and hands the whole tag list to the adapter.
            workoutFilterDetailNestedScrollView.setVisibility(View.GONE);
            workoutFilterDetailRecyclerView.setVisibility(View.VISIBLE);
            // detailed mode
            // Set the recycler view adapter
            final WorkoutFilterDetailAdapter workoutFilterDetailAdapter =  new WorkoutFilterDetailAdapter(this.workoutTagList, this.categoryName);
            // A vertical linear layout manager, showing one cell per tag.
            workoutFilterDetailRecyclerView.setLayoutManager(new LinearLayoutManager((getBaseContext())));
            workoutFilterDetailRecyclerView.setItemAnimator(new DefaultItemAnimator());
            workoutFilterDetailRecyclerView.setAdapter(workoutFilterDetailAdapter);
        }
    }

    /**
     * Styles a row button for one tag and attaches its toggle; the first look comes from the
     * controller's current selection, so reopening the screen shows earlier choices.
     */
    private void setWorkoutTagButton(Button theButton, final TPWorkoutTag theWorkoutTag){
        // Padding is horizontal only; vertical space comes from the fixed 60dp height.
        theButton.setPadding(BUTTON_PADDING_8DP, 0, BUTTON_PADDING_8DP, 0);
        theButton.setAllCaps(false); // this is true by default
        // This background is replaced straight away by setWorkoutTagButtonColours, which picks it
        // by selection state.
        theButton.setBackgroundResource(R.drawable.rounded_filter_tag_button);
        theButton.setText(theWorkoutTag.getName());
        this.setWorkoutTagButtonColours(theButton, ExerGuideController.shared().isWorkoutFilterSelected(theWorkoutTag));

        // Text shrinks with name length: under 14 characters 13sp, 14 to 17 characters 11sp, and
        // 18 or more 9sp; "Resistance Band" has 15 characters and gets 11sp.
        if (theWorkoutTag.getName().length() < 14){
            theButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        }else if (theWorkoutTag.getName().length() < 18){
            theButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        }else{
            theButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
        }

        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Button button = (Button)v;

                // The toggle reads the controller rather than the button's look, switches the look
                // first, then adds or removes the tag under this screen's category.
                if (!ExerGuideController.shared().isWorkoutFilterSelected(theWorkoutTag))
                {
                    setWorkoutTagButtonColours(button, true);
                    ExerGuideController.shared().addWorkout(theWorkoutTag, categoryName);
                }
                else
                {
                    setWorkoutTagButtonColours(button, false);
                    ExerGuideController.shared().removeWorkout(theWorkoutTag, categoryName);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the slide pair replaces the default exit animation
        // whenever this activity closes through finish().
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Each tap already stored its selection in the controller, so applying only closes the screen.
     */
    public void onFilterApplyButton(View v){
        finish();
    }

    /**
     * Text is dark grey in both states; a selected tag gets the selected rounded background and
     * bold type.
     */
    private void setWorkoutTagButtonColours(Button theButton, boolean active){
        theButton.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());
        if (active){
            theButton.setBackgroundResource(R.drawable.rounded_filter_tag_button_selected);
            theButton.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            theButton.setBackgroundResource(R.drawable.rounded_filter_tag_button);
            theButton.setTypeface(Typeface.DEFAULT);
        }
    }


    /**
     * onCreate calls this only when a support action bar exists. The navigation icon must be
     * non-null for the tint. The apply button's background must be a GradientDrawable for the cast
     * to succeed, and its fill colour is set on that drawable.
     */
    public void setColours(){
        toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
        toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
        toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());

        ((GradientDrawable)filterApplyButton.getBackground()).setColor(TPViewUtility.TPColours.requestMainColour().getColour());
        filterApplyButton.setTextColor(TPViewUtility.TPColours.textColorOnDarkBackground().getColour());
    }
}
