// Stand-in for the card-payment service's Card: the card details entered by the user.
package com.stripe.android.model;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /** Checks the form only: 12-19 digits, a month 1-12, a year, a 3-4 digit CVC. */
    public boolean validateCard() {
        // No Luhn check and no check that the expiry date has passed, unlike the library's Card.
        return number != null && number.matches("\\d{12,19}")
                && expMonth != null && expMonth >= 1 && expMonth <= 12
                && expYear != null
                && cvc != null && cvc.matches("\\d{3,4}");
    }

    public String getLast4() {
        if (number == null || number.length() < 4) {
            return number;
        }
        return number.substring(number.length() - 4);
    }
}
