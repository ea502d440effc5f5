/*
 * Callback that delivers a fetched GIF as an InputStream, or an untyped error value when the fetch
 * fails.
 */
package us.jalrinor.library.core.fetch.delegate;

import java.io.InputStream;

public interface ITPConnectionFetchGifImage {
    public void getResult(InputStream image);
    public void errorOccurred(Object value);
}
