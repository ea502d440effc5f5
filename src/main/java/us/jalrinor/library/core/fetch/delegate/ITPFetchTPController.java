/*
 * Declares no methods, so implementing it puts no obligations on a class.
 */
package us.jalrinor.library.core.fetch.delegate;

public interface ITPFetchTPController {
}
