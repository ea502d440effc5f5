/*
 * Empty public subtype of IProtocolGroupTPController under its own name.
 */
package us.jalrinor.library.core;

public interface ITPProtocolGroup extends IProtocolGroupTPController {
}
