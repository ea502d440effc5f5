/*
 * Makes package-private IClientListTPController implementable from other packages; declares no
 * methods of its own.
 */
package us.jalrinor.library.core;

public interface ITPClientList extends IClientListTPController {
}
