/*
 * Collects card number, expiry month and year, and CVC into a Stripe Card and asks the Stripe
 * library for a token, with the pay button disabled while the request runs. The listener is called
 * from only two places: the token callback and the cancel listener set in the constructor.
 */
package us.jalrinor.exerguide.View.SignUpScreen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import us.jalrinor.exerguide.R;

/**
 * Card entry dialog. The card is turned into a payment token; only the token goes back to the
 * listener. A refused card shows the refusal in the dialog, which stays open. Cancel, or backing
 * out, reports onDialogCancelled.
 */
public class StripeDialog extends Dialog {

    public interface StripeDialogListener {
        void onCardEntered(Token token);

        void onDialogCancelled();
    }

    private final StripeDialogListener listener;

    private final EditText cardNumberEditText;

    private final EditText expiryMonthEditText;

    private final EditText expiryYearEditText;

    private final EditText cvcEditText;

    private final TextView errorTextView;

    private final Button payButton;

    public StripeDialog(Context context, StripeDialogListener listener) {
        super(context);
        this.listener = listener;

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
        }

        View view = View.inflate(context, R.layout.dialog_stripe, null);
        setContentView(view);

        cardNumberEditText = view.findViewById(R.id.stripeCardNumber);
        expiryMonthEditText = view.findViewById(R.id.stripeExpiryMonth);
        expiryYearEditText = view.findViewById(R.id.stripeExpiryYear);
        cvcEditText = view.findViewById(R.id.stripeCvc);
        errorTextView = view.findViewById(R.id.stripeError);
        payButton = view.findViewById(R.id.stripePayButton);

        payButton.setOnClickListener(v -> onPayButtonClick());
        view.findViewById(R.id.stripeCancelButton).setOnClickListener(v -> cancel());
        // Set once here for every way of cancelling. dismiss alone does not fire it, so a
        // successful token is not also reported as a cancel.
        setOnCancelListener(dialog -> listener.onDialogCancelled());
    }

    private void onPayButtonClick() {
        // Month and year go through toInteger while number and CVC stay text, so a month or year
        // that is not a number goes into the Card as null.
        Card card = new Card(cardNumberEditText.getText().toString().trim(),
                toInteger(expiryMonthEditText.getText().toString().trim()),
                toInteger(expiryYearEditText.getText().toString().trim()),
                cvcEditText.getText().toString().trim());

        // Disabled while the token is requested, so one tap asks once.
        payButton.setEnabled(false);
        errorTextView.setVisibility(View.GONE);

        new Stripe(getContext()).createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                listener.onCardEntered(token);
                dismiss();
            }

            @Override
            public void onError(Exception error) {
                // Turned back on only on error, so the user can correct the fields and try again;
                // on success the dialog closes instead.
                payButton.setEnabled(true);
                errorTextView.setText(error.getMessage());
                errorTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A field that is not a number gives null, which the card check refuses.
     */
    private static Integer toInteger(String text) {
        // For example "07" gives 7, while "" or "ab" gives null. The caller trims first, because
        // Integer.valueOf rejects " 7".
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
