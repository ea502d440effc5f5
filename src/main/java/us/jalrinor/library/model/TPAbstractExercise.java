/*
 * Serializable base for exercises that holds an id, owner id, name, short name, order number,
 * image name and display name. The public constructor trims both names and fixes displayName once.
 * The only setter changes the image name, so the display name never changes after construction.
 */
package us.jalrinor.library.model;

import java.io.Serializable;

/**
 * Universal Exercise class.
 */

public abstract class TPAbstractExercise implements Serializable {

    public enum ETPExerciseType {
        normal, time, cardio, cardioRep;
    }

    private int objectId;
    private int ownerId;
    private String name;
    private String shortName;
    private int orderNumber;
    private String imageName;
    private String displayName;

    /**
     * Leaves every field at its Java default, so the names and displayName stay null.
     */
    protected TPAbstractExercise() {
        // Do Nothing
    }

    public TPAbstractExercise(int objectId, int ownerId, String name, String shortName, int orderNumber) {
        this.objectId = objectId;
        this.ownerId = ownerId;
        // name and shortName must be non-null, because trim on null throws NullPointerException.
        this.name = name.trim();
        this.shortName = shortName.trim();
        this.orderNumber = orderNumber;
        // A literal "null" short name, in any case, is treated as empty so that it never becomes
        // the display name.
        this.shortName = this.shortName.equalsIgnoreCase("null") ? "" : this.shortName;
        // For example, name "Bench Press" with short name "" gives displayName "Bench Press",
        // while short name "BP" gives "BP".
        this.displayName = this.shortName.isEmpty() ? this.name : this.shortName;
    }

    public int getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getImageName() {return imageName;}

    public String getDisplayName() { return displayName; }

    /**
     * An owner id above zero counts as custom; zero or a negative id does not.
     */
    public boolean isCustom() {
        return ownerId > 0;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setImageName(String imageName) {
        // The name is trimmed before it is stored, so a null argument throws NullPointerException.
        this.imageName = imageName.trim();
    }

    @Override
    public String toString() {
        return "\nObject Id: " + objectId +
                "\nOwner Id: " + ownerId +
                "\nName: " + displayName +
                "\nOrder Number: " + orderNumber +
                "\nImageName: " + imageName;
    }
}
