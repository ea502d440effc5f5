/*
 * Public wrapper over the package-private IPastResultTPController, adding no methods.
 */
package us.jalrinor.library.core;

public interface ITPPastResult extends IPastResultTPController {
}
