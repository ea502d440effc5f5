/*
 * Callback for posting a favourite: success carries no data and failure carries a message.
 */
package us.jalrinor.library.core.fetch.delegate;

public interface ITPConnectionPostFavourite {
    void success();
    void failure(String message);
}
