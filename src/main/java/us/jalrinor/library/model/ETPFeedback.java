package us.jalrinor.library.model;

/**
 * Enumeration of possible feedback on a set, exercise, workout
 */

public enum ETPFeedback {
    /**
     * Each value keeps the one-letter code sent to the server; NOFEEDBACK sends the empty string.
     */
    NOFEEDBACK(""), MORE("M"), EQUAL("E"), LESS("L");

    private final String feedback;

    ETPFeedback(String s) {
        feedback = s;
    }

    public String serverValue() {
        return feedback;
    }

    /**
     * Return the proper feedback enumeration based on the feedback string passed in
     * @param s incoming feedback string
     * @return matching feedback, NOFEEDBACK if none matches
     */
    public static ETPFeedback getFeedback(String s) {
        // Matching is on the trimmed, lower-cased string, so " M " also gives MORE. A null s
        // throws NullPointerException.
        String q = s.trim().toLowerCase();
        // Any unknown code also falls back to NOFEEDBACK, so the "" case only restates the
        // default.
        ETPFeedback ret = ETPFeedback.NOFEEDBACK;
        switch (q) {
            case "" : ret = ETPFeedback.NOFEEDBACK;
                break;
            case "m" : ret = ETPFeedback.MORE;
                break;
            case "e" : ret = ETPFeedback.EQUAL;
                break;
            case "l" : ret = ETPFeedback.LESS;
                break;
        }
        return ret;
    }

    @Override
    public String toString() {
        String ret;
        switch (this) {
            case NOFEEDBACK:
                ret = "No Feedback";
                break;
            case MORE:
                ret = "More";
                break;
            case EQUAL:
                ret = "Equal";
                break;
            case LESS:
                ret = "Less";
                break;
            default: ret = "No Feedback";
        }
        return ret;
    }
}
