/*
 * Public face of package-private ICheckClientTPController: a String on failure, a Boolean on
 * success.
 */
package us.jalrinor.library.core;

public interface ITPCheckClient extends ICheckClientTPController {
}
