/*
 * Enum of user statuses that converts between server strings and constants.
 */
package us.jalrinor.library.model;

public enum ETPUserStatus {
    ACTIVE("active"), ARCHIVE("archived"), POTENTIAL("potential"), DELETED("deleted");

    private final String NAME;

    ETPUserStatus(String name) {
        NAME = name;
    }

    /**
     * Returns the lowercase string that getUserStatus accepts for this constant; for example,
     * ARCHIVE gives "archived".
     */
    public String getName() {
        return NAME;
    }

    /**
     * Get the ETPUserStatus from the passed in status string
     * @param status incoming status
     * @return ETPUserStatus
     */
    public static ETPUserStatus getUserStatus(String status) {
        // The input is lower-cased and trimmed before matching, so " Archived " yields ARCHIVE. A
        // null status throws NullPointerException.
        String s = status.toLowerCase().trim();
        ETPUserStatus ret;
        switch (s) {
            case "active":
                ret = ACTIVE;
                break;
            case "archived":
                ret = ARCHIVE;
                break;
            case "potential":
                ret = POTENTIAL;
                break;
            case "deleted":
                ret = DELETED;
                break;
            // Any unrecognised string falls back to ACTIVE instead of failing.
            default:
                ret = ACTIVE;
                break;
        }

        return ret;
    }
}
