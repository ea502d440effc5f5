// Stand-in for the card-payment service's Stripe client: contacts no service and declines every card, unless a test lets it issue tokens; it keeps the card behind each token it issued, for the backend replacement.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Stripe {
    private static boolean approveCards;
    private static final Map<String, Card> issuedTokens = new ConcurrentHashMap<>();

    public Stripe(Context context) {
    }

    /** For tests: true makes createToken issue a token for a well-formed card instead of declining it. */
    public static void setApproveCards(boolean approve) {
        approveCards = approve;
    }

    /** The card a token was issued for, as the payment service tells the backend; null for a token it never issued. */
    public static Card retrieveCard(String tokenId) {
        return issuedTokens.get(tokenId);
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
            issuedTokens.put(token.getId(), card);
            handler.post(() -> callback.onSuccess(token));
        }
    }
}
