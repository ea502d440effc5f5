/*
 * Public subtype that exposes the package-private IAppTrainingTPController callback outside this
 * package.
 */
package us.jalrinor.library.core;

public interface ITPAppTraining extends IAppTrainingTPController {
}
