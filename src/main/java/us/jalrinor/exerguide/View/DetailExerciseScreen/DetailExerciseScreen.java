/*
 * Shows one exercise, taken from the shared controller's current selection, as an expandable list
 * of titled detail sections, and lets the user share it together with its GIF. onCreate binds the
 * views and builds the list. If this tour is not done yet, it queues a two-step onboarding
 * showcase after a delay. It then registers a local broadcast receiver and colours the toolbar.
 * The share menu item starts hidden, and local broadcasts named showShareButton and
 * disableShareButton show or hide it. Sharing may first ask for the storage permission, and
 * onRequestPermissionsResult resumes it once granted.
 */
package us.jalrinor.exerguide.View.DetailExerciseScreen;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Holds the exercise and the header and detail collections that feed the list adapter; all are
 * filled in during onCreate.
 */
public class DetailExerciseScreen extends AppCompatActivity {

    /*
    BUTTERKNIFE VIEWS
     */
    Toolbar toolbar;
    /**
     * These view fields are package-private so the view binder can assign them. They are null
     * before ButterKnife.bind and after unbind.
     */
    TextView toolbarText;
    AnimatedExpandableListView detailExerciseExpandableListView;
    /*
     VARIABLES
      */
    private TPExercise exercise;
    /**
     * Section titles in display order; each one is also a key in infoForHeader.
     */
    private List<String> detailExerciseHeader;
    /**
     * Maps each header to a one-element list holding its text. A repeated header would replace the
     * earlier map entry but still appear twice in detailExerciseHeader.
     */
    private HashMap<String, List<String>> infoForHeader;
    private BroadcastReceiver receiver;
    /**
     * Set in onCreateOptionsMenu and null until the menu is built, so the receiver ignores
     * broadcasts that arrive before then.
     */
    private MenuItem shareMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_detail_screen);
        // Must run before toolbar, toolbarText or the list view is used, because it assigns them.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // The built-in title is hidden and toolbarText shows the title instead. The up button
        // enabled here is handled as android.R.id.home in onOptionsItemSelected.
        if (getSupportActionBar() != null){
            toolbarText.setText("Exercise Detail");
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        // The exercise comes from shared controller state, not from the intent, so it is null if
        // nothing was selected.
        exercise = ExerGuideController.shared().getSelectedExercise();

        if(exercise != null){
            /**
             * Put in an expandable list view
             * CALL ONCE EXERCISE HAS BEEN INITIALIZED
             */
            setExpandableList(exercise);

            if(!ExerGuideController.shared().isOnboardingDoneFor(OnboardingController.ShowCaseQueueEnum.exerciseDetail.toString())){
                // The 2000 ms delay gives the list time to lay out its rows. getChildAt returns
                // the visible row views: index 1 is the second row, and index 0 is the first row,
                // which must hold exerciseDetailButton.
                new Handler().postDelayed(() -> {

                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.exerciseDetailSetupCell, new FancyShowCaseView.Builder(this)
                            .focusOn(detailExerciseExpandableListView.getChildAt(1))
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .title(OnboardingController.ShowCaseEnum.exerciseDetailSetupCell.showMessage())
                            .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                            .build());

                    View favoriteView = detailExerciseExpandableListView.getChildAt(0);
                    View favoriteButton = favoriteView.findViewById(R.id.exerciseDetailButton);

                    OnboardingController.shared().addView(OnboardingController.ShowCaseEnum.exerciseDetailFavoriteButton, new FancyShowCaseView.Builder(this)
                    .focusOn(favoriteButton)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .title(OnboardingController.ShowCaseEnum.exerciseDetailFavoriteButton.showMessage())
                    .build());

                    // Both showcases are queued first and then shown as the exerciseDetail
                    // sequence.
                    OnboardingController.shared().showQueue(OnboardingController.ShowCaseQueueEnum.exerciseDetail);


                }, 2000L);

            }

        } else {
            TPUtility.logErrorInCrashlytics("Error", "Exercise object is null");
            // The dialog's button finishes the activity. onCreate still goes on to register the
            // receiver and colour the toolbar.
            new SimpleTextDialog(this, "Error", "Sorry, an unexpected error occurred. Trainer+ was notified about this error already and it will be fixed soon.", view -> finish()).show();
        }

        setReceiver();

        setColours();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the current one for ScreenController each time it returns to the
        // foreground.
        ScreenController.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setReceiver in onCreate.
        unregisterReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                // The up arrow acts the same as the back button.
                DetailExerciseScreen.this.onBackPressed();
                break;
            }
            case R.id.menu_share: {

                // On API 23 and later the permission is checked at run time. If it is missing,
                // sharing waits for onRequestPermissionsResult with request code 0.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    int permission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if(permission != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        shareExercise();
                    }
                } else {
                    shareExercise();
                }

                break;
            }
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Copies the exercise GIF into the cache directory and exposes the copy through the
     * FileProvider authority. It then opens a chooser with the exercise name as text and the GIF
     * as the stream. Any exception during the copy or the launch is logged and shown as a toast
     * instead.
     */
    private void shareExercise(){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI attached below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String shareSub = exercise.getName() + "\n" + "https://fitness.example";
        intent.putExtra(Intent.EXTRA_TEXT, shareSub);

        try {

            File gifFile = TrainerPlus.shared().getFileGifForExercise(exercise);
            // The copy is named after the exercise, so sharing the same exercise again overwrites
            // it.
            File outputFile = new File(getCacheDir(), exercise.getName() + ".gif");
            InputStream in = new FileInputStream(gifFile);
            OutputStream out = new FileOutputStream(outputFile);

            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte file
            // takes reads of 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            out.close();
            in.close();

            // getUriForFile throws unless this authority matches a declared provider whose paths
            // cover the cache directory; that exception lands in the catch below.
            Uri gifUri = FileProvider.getUriForFile(this, "us.jalrinor.exerguide.provider", outputFile);

            intent.putExtra(Intent.EXTRA_STREAM, gifUri);
            intent.setType("image/gif");
            startActivity(Intent.createChooser(intent, "Share exercise to:"));
        } catch (Exception e){
            TPUtility.logErrorInCrashlytics(e);
            Toast.makeText(this,"Unable to share exercise at the moment", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 0 : {
                // An empty grantResults means the request was interrupted. Nothing is shared then,
                // or when permission is denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    shareExercise();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /*
    LIST VIEW
     */
    public void setExpandableList(TPExercise exercise){
        // Both collections are rebuilt on each call, so calling again replaces every section.
        detailExerciseHeader = new ArrayList<>();
        infoForHeader = new HashMap<>();

        // The order of these calls sets the group order in the list.
        addDetail("Setup", exercise.getSetup());
        addDetail("Instructions", exercise.getInstructions());
        addDetail("Comments", exercise.getComments());
        // The last five sections show text that TPUtility derives from the exercise's map entries
        // of each map type.
        addDetail("Primary Muscles", TPUtility.getExerciseMapNameFor(exercise, TPExerciseMap.MapType.primaryMuscle));
        addDetail("Supporting Muscles", TPUtility.getExerciseMapNameFor(exercise, TPExerciseMap.MapType.supportingMuscle));
        addDetail("Equipment", TPUtility.getExerciseMapNameFor(exercise, TPExerciseMap.MapType.medium));
        addDetail("Environment", TPUtility.getExerciseMapNameFor(exercise, TPExerciseMap.MapType.environment));
        addDetail("Keywords", TPUtility.getExerciseMapNameFor(exercise, TPExerciseMap.MapType.keywords));

        ExpandableListExerciseDetailAdapter expandableListExerciseDetailAdapter = new ExpandableListExerciseDetailAdapter(this, exercise, detailExerciseHeader,infoForHeader);
        detailExerciseExpandableListView.setAdapter(expandableListExerciseDetailAdapter);

        // Returning true consumes the click, so the list's default toggle does not also run; the
        // animated methods expand or collapse instead.
        detailExerciseExpandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (detailExerciseExpandableListView.isGroupExpanded(groupPosition)){
                detailExerciseExpandableListView.collapseGroupWithAnimation(groupPosition);
            } else {
                detailExerciseExpandableListView.expandGroupWithAnimation(groupPosition);
            }
            return true;
        });

    }

    /**
     * Appends a header and stores its text as a single-item list, so each group gets exactly one
     * child entry.
     */
    public void addDetail(String header, String detail){
        detailExerciseHeader.add(header);

        List<String> detailList = new ArrayList<>();
        detailList.add(detail);

        infoForHeader.put(header, detailList);
    }

    /**
     * Styling
     */
    public void setColours(){
        toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
        // SRC_ATOP recolours the up icon's opaque pixels with the background colour so it stands
        // out on the main-colour toolbar.
        toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exercise_detail, menu);
        // Takes the first item of menu_exercise_detail as the share action.
        shareMenuItem = menu.getItem(0);

        shareMenuItem.getIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);

        // Stays hidden until a showShareButton broadcast arrives.
        shareMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    private void setReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts with no action or an empty action, and any that arrive before
                // the menu exists.
                if(intent.getAction() != null && !intent.getAction().isEmpty()){
                    if(shareMenuItem != null){
                        switch (intent.getAction()){
                            case "showShareButton":{
                                shareMenuItem.setVisible(true);
                                break;
                            }
                            case "disableShareButton":{
                                // Falls through to default, which only breaks.
                                shareMenuItem.setVisible(false);
                            }
                            default:{
                                break;
                            }

                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("showShareButton");
        intentFilter.addAction("disableShareButton");
        // Because it goes through LocalBroadcastManager, only broadcasts sent within this app
        // through the same manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


}
