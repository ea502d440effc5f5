/*
 * Carries a user's first and last name, email and trainer email; values are set once in the
 * constructor and only read back through getters, with no setters or identity logic.
 */
package us.jalrinor.library.model;

/**
 * User Information
 */

public class TPUserInfo {
    private String firstName;
    private String lastName;
    private String email;
    private String trainerEmail;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getTrainerEmail() {
        return trainerEmail;
    }

    public TPUserInfo(String firstName, String lastName, String email, String trainerEmail)    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.trainerEmail = trainerEmail;
    }
}
