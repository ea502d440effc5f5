/*
 * Names the forgot-password result callback, adding nothing to IExerGuideController.
 */
package us.jalrinor.exerguide.View;

interface IDefaultForgotPassword extends IExerGuideController
{
}
