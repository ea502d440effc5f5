/*
 * Method-less alias of IListWorkoutTPController, whose success gets a TPWorkout list.
 */
package us.jalrinor.library.core;

public interface ITPListWorkout extends IListWorkoutTPController {
}
