/*
 * A full-screen dialog that announces new exercise and workout content. The constructor inflates
 * the layout, binds the views and starts four animated previews. It then builds two HTML
 * descriptions from string resources and wires both close buttons. Both descriptions are assembled
 * the same way: each new item is formatted with contentUpdateNewType and the results are
 * concatenated. That text is wrapped by contentUpdateNewList with a grey colour, then placed into
 * the description template along with a count that contentUpdateNewAmount formats with a green
 * colour. The optional callback runs on every dismissal, whatever triggered it.
 */
package us.jalrinor.exerguide.View;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;

public class ContentUpdateDialog extends Dialog {

    TextView contentUpdateExerciseDescription;
    TextView contentUpdateWorkoutDescription;
    Button contentUpdateCloseButton;
    Button contentUpdateTopCloseButton;
    ImageView contentUpdateBackgroundImageView;
    ImageView contentUpdatePreviewImageView;
    ImageView contentUpdatePreviewImageView2;
    ImageView contentUpdatePreviewImageView3;
    ImageView contentUpdatePreviewImageView4;

    public interface IContentUpdateCallback {
        void onDismiss();
    }
    /**
     * Builds the dialog without a callback. The dismiss listener checks for null, so dismissing
     * then notifies no one.
     */
    public ContentUpdateDialog(Context context) {
        this(context, null);
    }

    public ContentUpdateDialog(Context context, final IContentUpdateCallback callback) {
        super(context, R.style.AppTheme_DialogFullScreen);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The rounded background is applied only when a window exists, which keeps the constructor
        // from throwing otherwise.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
        }
        View view = View.inflate(context, R.layout.dialog_content_update, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        // Fills the view fields. Every use of those fields below depends on this running first,
        // because they are null until bind completes.
        ButterKnife.bind(this, view);

        // Each preview image view gets its own animated GIF resource, loaded through Glide with
        // the dialog's context.
        Glide.with(getContext()).asGif().load(R.drawable.content_update_preview).into(contentUpdatePreviewImageView);
        Glide.with(getContext()).asGif().load(R.drawable.content_update_preview2).into(contentUpdatePreviewImageView2);
        Glide.with(getContext()).asGif().load(R.drawable.content_update_preview3).into(contentUpdatePreviewImageView3);
        Glide.with(getContext()).asGif().load(R.drawable.content_update_preview4).into(contentUpdatePreviewImageView4);

        ArrayList<String> newTypes = new ArrayList<>();
        newTypes.add("Powerlifting");
        newTypes.add("Box Jump variations");
        newTypes.add("Tire flipping");
        newTypes.add("More stretches");
        newTypes.add("Balance (standing) exercises");
        newTypes.add("And a number of other new variations of existing exercises");
        // The colour string and the count 124 are passed as the two format arguments in that
        // order, so the resource's placeholders must consume them in that order.
        String amount = String.format(
                getContext().getResources().getString(R.string.contentUpdateNewAmount),
                "#558E09",
                124);
        // With six items, the loop appends six formatted fragments with nothing between them. Any
        // spacing or line break therefore has to come from the contentUpdateNewType resource
        // itself.
        String newTypesString = "";
        for (String str : newTypes) {
            String newType = String.format(getContext().getResources().getString(R.string.contentUpdateNewType), str);
            newTypesString += newType;
        }
        String typesList = String.format(
                getContext().getResources().getString(R.string.contentUpdateNewList),
                "#808080",
                newTypesString);
        String contentUpdateExercise = String.format(
                getContext().getResources().getString(R.string.contentUpdateExerciseDescription),
                amount,
                typesList);
        // Html.fromHtml turns the assembled markup into styled text. The scrolling movement method
        // lets the text scroll inside the view when it is taller than the view.
        contentUpdateExerciseDescription.setText(Html.fromHtml(contentUpdateExercise));
        contentUpdateExerciseDescription.setMovementMethod(new ScrollingMovementMethod());

        // A fresh list replaces the exercise items. The same three formatting steps then repeat
        // for four workout types with a count of 40.
        newTypes = new ArrayList<>();
        newTypes.add("Kettlebell");
        newTypes.add("TRX");
        newTypes.add("More warm ups for specific workout types");
        newTypes.add("More stretching and recovery for different workout days");
        amount = String.format(
                getContext().getResources().getString(R.string.contentUpdateNewAmount),
                "#558E09",
                40);
        newTypesString = "";
        for (String str : newTypes) {
            String newType = String.format(getContext().getResources().getString(R.string.contentUpdateNewType), str);
            newTypesString += newType;
        }
        typesList = String.format(
                getContext().getResources().getString(R.string.contentUpdateNewList),
                "#808080",
                newTypesString);
        String contentUpdateWorkout = String.format(
                getContext().getResources().getString(R.string.contentUpdateWorkoutDescription),
                amount,
                typesList);
        contentUpdateWorkoutDescription.setText(Html.fromHtml(contentUpdateWorkout));
        contentUpdateWorkoutDescription.setMovementMethod(new ScrollingMovementMethod());

        // Both buttons only dismiss, so they reach the callback through the dismiss listener
        // below.
        contentUpdateCloseButton.setOnClickListener(v -> dismiss());
        contentUpdateTopCloseButton.setOnClickListener(v -> dismiss());

        // Runs on any dismissal, including cancel by an outside touch, because a cancel ends in
        // dismiss.
        setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });

    }
}
