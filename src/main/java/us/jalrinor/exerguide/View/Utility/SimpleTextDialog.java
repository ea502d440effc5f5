package us.jalrinor.exerguide.View.Utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import us.jalrinor.exerguide.R;

/**
 * Dialog with a title, a message and an OK button. OK dismisses the dialog unless another listener
 * is given; a listener given in its place has to dismiss the dialog itself if it should close.
 */
public class SimpleTextDialog extends Dialog {

    /**
     * Kept as a field so the OK listener can be replaced after construction.
     */
    private Button okButton;

    public SimpleTextDialog(Context context, String title, String message) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow is nullable; without a window the dialog keeps the theme's background.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
        }

        View root = View.inflate(context, R.layout.dialog_simple_text, null);
        setContentView(root);

        TextView titleTextView = root.findViewById(R.id.simpleTextDialogTitle);
        TextView messageTextView = root.findViewById(R.id.simpleTextDialogMessage);
        okButton = root.findViewById(R.id.simpleTextDialogOkButton);

        titleTextView.setText(title);
        messageTextView.setText(message);
        // The default action. setOkButtonOnClickListener overwrites it instead of adding to it.
        okButton.setOnClickListener(view -> dismiss());
    }

    /**
     * The given listener replaces the dismissal, so it must call dismiss itself for the dialog to
     * close.
     */
    public SimpleTextDialog(Context context, String title, String message, View.OnClickListener okButtonOnClickListener) {
        this(context, title, message);
        setOkButtonOnClickListener(okButtonOnClickListener);
    }

    /**
     * Replaces the default dismiss on OK.
     */
    public void setOkButtonOnClickListener(View.OnClickListener onClickListener) {
        okButton.setOnClickListener(onClickListener);
    }
}
