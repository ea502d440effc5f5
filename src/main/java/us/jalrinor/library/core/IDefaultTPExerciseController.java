/*
 * Callback with a data-free success and a failure carrying a String message.
 */
package us.jalrinor.library.core;

public interface IDefaultTPExerciseController {
    void onFail(String errorMsg);

    void onSuccess();
}
