/*
 * Callback that receives a TPEnums.TPExerciseControllerErrors result code together with an untyped
 * value.
 */
package us.jalrinor.library.core.fetch.delegate;

import us.jalrinor.library.utility.TPEnums;

public interface IGifFetch {
    public void onComplete(TPEnums.TPExerciseControllerErrors result, Object value);
}
