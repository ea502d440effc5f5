/*
 * A full-screen, title-less dialog that shows a spinner and an image while work runs. The
 * constructor inflates and binds the layout, uses the trainerplus_loading_image drawable when the
 * controller's company is trainerPlus or totum, and tints the spinner. It does not show itself, so
 * callers must call show.
 */
package us.jalrinor.exerguide.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.utility.TPViewUtility;

public class LoadingScreen extends Dialog
{
    ProgressBar spinner;

    ImageView loadingImageView;

    public LoadingScreen(Context context)
    {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        View view = View.inflate(context, R.layout.dialog_loading_screen, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        ButterKnife.bind(this, view);

        // Any other company keeps the image defined in the layout.
        switch(ExerGuideController.shared().getCompany())
        {
            case trainerPlus:
            case totum:
                loadingImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trainerplus_loading_image));
                break;
        }


        // SRC_IN paints the spinner in the main dark colour while keeping the drawable's shape and
        // transparency.
        spinner.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);
    }
}
