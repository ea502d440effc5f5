/*
 * Holds one user's device id, names and email addresses, and makes the device id alone the
 * identity key: equals, hashCode and compareTo all read only deviceID, so two users with the same
 * device but different names are equal.
 */
package us.jalrinor.library.model;

public class TPUser implements Comparable<TPUser> {
    // Private Variables
    private        String deviceID;
    private        String firstName;
    private        String lastName;
    private        String email;
    private        String trainerEmail;

    //Constructor
    public TPUser(String deviceID, String firstName, String lastName, String email, String trainerEmail) {
        this.deviceID = deviceID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.trainerEmail = trainerEmail;
    }

    /**
     * Joins with one space; a null name part is rendered by string concatenation as the text
     * "null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    @Override
    public boolean equals (Object object)   {
        if (object instanceof TPUser)   {
            TPUser compareTo = (TPUser)object;
            return (this.deviceID.equals(compareTo.deviceID));
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        return deviceID.hashCode();
    }

    @Override
    public int compareTo (TPUser another)   {
        // Orders users by device id, consistent with equals.
        return this.deviceID.compareTo(another.deviceID);
    }
}
