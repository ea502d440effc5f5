/*
 * Base user model that holds a numeric id, email, username, first and last names, an ETPUserStatus
 * and a photo name. It also defines a gender enum that converts between server integers and
 * display strings. The public constructor copies the email into the username. It reduces the photo
 * URL to element 1 of TPUtility.splitFilename's result, or to an empty string when that element is
 * "default".
 */
package us.jalrinor.library.model;

import us.jalrinor.library.utility.TPUtility;

/**
 * Universal User class for jalrinor
 */

public abstract class TPAbstractUser{

    /**
     * Each gender carries the integer code the server uses: 1 for male, 0 for female and -1 for
     * undeclared.
     */
    public enum ETPUserGender {
        male(1), female(0), undeclared(-1);

        private int serverValue;

        ETPUserGender(int serverValue) {
            this.serverValue = serverValue;
        }

        @Override
        public String toString() {
            // These display strings are also the input format that getUserGender(String) accepts.
            return (this == male) ? "Male" : (this == female) ? "Female" : "Undeclared";
        }

        public int getServerValue() {
            return serverValue;
        }

        /**
         * Returns the ETPUserGender value for the passed in server value
         * @param i server value
         * @return ETPUserGender, undeclared if the code is not found
         */
        public static ETPUserGender getUserGender(int i) {
            // Scans the constants in order; a code with no match, such as 2, returns undeclared.
            ETPUserGender ret = undeclared;
            for (ETPUserGender tpUserGender : ETPUserGender.values()) {
                if (tpUserGender.serverValue == i) {
                    ret = tpUserGender;
                    break;
                }
            }
            return ret;
        }

        /**
         * Returns the ETPUserGender value for the passed in string.
         * @param s 'Male', 'Female', or 'Undeclared', ignoring case.
         * @return ETPUserGender, undeclared if the string is not found
         */
        public static ETPUserGender getUserGender(String s) {
            ETPUserGender ret = undeclared;
            for (ETPUserGender gender : ETPUserGender.values()) {
                // Matches against toString ignoring case, so "MALE" and "male" both give male. A
                // null s matches nothing and returns undeclared.
                if (gender.toString().equalsIgnoreCase(s)) {
                    ret = gender;
                    break;
                }
            }
            return ret;
        }
    }

    private int numericID;
    private String email;
    private String username;
    private String firstName;
    private String lastName;
    private ETPUserStatus status;
    private String userPhoto;

    protected TPAbstractUser() {
    }

    public TPAbstractUser(int numericID, String email, String firstName, String lastName, ETPUserStatus status, String photoURL) {
        this.numericID = numericID;
        this.email = email;
        // The username is always the email; the constructor takes no separate username.
        this.username = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.status = status;
        // photoURL must be non-null, because isEmpty on null throws NullPointerException.
        if (!photoURL.isEmpty()) {
            // Takes element 1 of TPUtility.splitFilename's array. An array with fewer than two
            // elements throws ArrayIndexOutOfBoundsException.
            String userPhotoStr = TPUtility.splitFilename(photoURL)[1];
            // A photo name of "default", in any case, becomes an empty string.
            this.userPhoto = userPhotoStr.toLowerCase().equalsIgnoreCase("default") ? "" : userPhotoStr;
        } else {
            // An empty URL is stored unchanged as an empty string.
            this.userPhoto = photoURL;
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Stores the value as given, without the splitting or the "default" check that the constructor
     * applies.
     */
    public void setUserPhoto(String userPhoto) {this.userPhoto = userPhoto;}

    public int getNumericID() {
        return numericID;
    }

    public void setNumericID(int numericID) {
        this.numericID = numericID;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ETPUserStatus getStatus() {
        return status;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    @Override
    public String toString() {
        // Builds a multi-line summary through the getters, so subclass overrides of those getters
        // show up in the output.
        return "\nNumeric Id: " + getNumericID() +
                "\nFirst Name: " + getFirstName() +
                "\nLast Name: " + getLastName() +
                "\nEmail: " + getEmail() +
                "\nUsername: " + getUsername() +
                "\nUser Status: " + getStatus() +
                "\nUserPhoto: " + getUserPhoto();
    }
}
