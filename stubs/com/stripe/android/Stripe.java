// Stand-in for the card-payment service's Stripe client: contacts no service and declines every card, unless a test lets it issue tokens.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static boolean approveCards;

    public Stripe(Context context) {
    }

    /** For tests: true makes createToken issue a token for a well-formed card instead of declining it. */
    public static void setApproveCards(boolean approve) {
        approveCards = approve;
    }

    /** Answers on the main thread afterwards, as a call to the service would. */
    public void createToken(Card card, TokenCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!card.validateCard()) {
            handler.post(() -> callback.onError(new Exception("Your card's details are not valid.")));
        } else if (!approveCards) {
            handler.post(() -> callback.onError(new Exception("Your card was declined.")));
        } else {
            Token token = new Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), card);
            handler.post(() -> callback.onSuccess(token));
        }
    }
}
