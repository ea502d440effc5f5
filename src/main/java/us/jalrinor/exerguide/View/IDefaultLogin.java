/*
 * Names the login result callback, adding nothing to IExerGuideController.
 */
package us.jalrinor.exerguide.View;

interface IDefaultLogin extends IExerGuideController
{
}
