/*
 * Empty public subtype of IClientProgramTPController: a TPClientProgram on success, a String on
 * failure.
 */
package us.jalrinor.library.core;

public interface ITPFetchProgram extends IClientProgramTPController {
}
