package us.jalrinor.library.core.fetch.delegate;

/**
 * Parsed forgot-password callback; both outcomes arrive as plain strings.
 */
public interface ITPFetchForgotPassword {
    /** Connection indication that the Volley queue has received the response from the server
     * @param result string with the server's result
     */
    public void getResult(String result);

    /** Connection indication that the Volley queue has received an error.
     * @param error error description
     */
    public void errorOccured(String error);

}
