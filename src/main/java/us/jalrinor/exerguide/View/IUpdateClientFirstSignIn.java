package us.jalrinor.exerguide.View;

/**
 * Simple interface for updating client first sign in.
 */
public interface IUpdateClientFirstSignIn extends IExerGuideController
{

}
