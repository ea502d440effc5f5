package us.jalrinor.exerguide.View;

/**
 * Interface that specifies success and failure callbacks.
 */
public interface IExerGuideController
{
    public void onSuccess();

    /**
     * Called with the controller's error value when the request does not succeed.
     */
    public void onFail(ExerGuideController.ExerGuideErrors error);
}
