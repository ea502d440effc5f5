/*
 * Serializable base for a workout set that holds an id, assigned reps, weight, time and a details
 * string. Every value except the id can be changed after construction through a setter.
 */
package us.jalrinor.library.model;

import java.io.Serializable;

/**
 * Universal TPSet class.
 */

public abstract class TPAbstractSet implements Serializable {

    private int objectId;
    private int assignedReps;
    private double assignedWeight;
    private double assignedTime;
    private String details;

    /**
     * Leaves every field at its default, so details stays null.
     */
    protected TPAbstractSet() {
        // Do Nothing
    }

    public TPAbstractSet(int objectId, int assignedReps, double assignedWeight, double assignedTime, String details) {
        this.objectId = objectId;
        this.assignedReps = assignedReps;
        this.assignedWeight = assignedWeight;
        this.assignedTime = assignedTime;
        // details is trimmed here, so passing null throws NullPointerException.
        this.details = details.trim();
    }

    public int getObjectId() {
        return objectId;
    }

    public int getAssignedReps() {
        return assignedReps;
    }

    public double getAssignedWeight() {
        return assignedWeight;
    }

    public double getAssignedTime() {
        return assignedTime;
    }

    public String getDetails() {
        return details;
    }

    public void setAssignedReps(int assignedReps) {
        this.assignedReps = assignedReps;
    }

    public void setAssignedWeight(double assignedWeight) {
        this.assignedWeight = assignedWeight;
    }

    public void setAssignedTime(double assignedTime) {
        this.assignedTime = assignedTime;
    }

    /**
     * Unlike the constructor, this setter stores details exactly as given, without trimming, so
     * leading and trailing spaces are kept.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public String toString() {
        // Builds a tab-indented, multi-line summary through the getters, so any subclass overrides
        // of those getters show up in the output.
        return "\n\tObject Id: " + getObjectId() +
                "\n\tAssigned Reps: " + getAssignedReps() +
                "\n\tAssigned Time: " + getAssignedTime() +
                "\n\tAssigned Weight: " + getAssignedWeight() +
                "\n\tDetails: " + getDetails();
    }
}
