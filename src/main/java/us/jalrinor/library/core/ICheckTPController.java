/*
 * Failure delivers a TPErrors value, while success delivers a plain Object, so receivers cast it
 * themselves.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.utility.TPEnums;

/**
 * A generic check callback.
 */
public interface ICheckTPController {
    void onSuccess(Object result);

    void onFail(TPEnums.TPErrors tpError);
}
