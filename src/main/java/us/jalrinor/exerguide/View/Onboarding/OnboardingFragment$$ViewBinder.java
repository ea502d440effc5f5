/*
 * Binds the three views of one onboarding page (the background image and the title and message
 * text views) into an OnboardingFragment, and clears them on unbind. Each view is required, so a
 * layout without one of these ids makes findRequiredView throw rather than leave a field null. No
 * listeners are attached.
 */
package us.jalrinor.exerguide.View.Onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class OnboardingFragment$$ViewBinder<T extends OnboardingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.onboardingBackgroundImageView, "field 'onboardingBackgroundImageView'");
    target.onboardingBackgroundImageView = (ImageView) finder.castView(view, R.id.onboardingBackgroundImageView, "field 'onboardingBackgroundImageView'");
    view = (View) finder.findRequiredView(source, R.id.onboardingTitle, "field 'onboardingTitle'");
    target.onboardingTitle = (TextView) finder.castView(view, R.id.onboardingTitle, "field 'onboardingTitle'");
    view = (View) finder.findRequiredView(source, R.id.onboardingMessage, "field 'onboardingMessage'");
    target.onboardingMessage = (TextView) finder.castView(view, R.id.onboardingMessage, "field 'onboardingMessage'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are reset, so the fragment no longer holds the page's views.
    target.onboardingBackgroundImageView = null;
    target.onboardingTitle = null;
    target.onboardingMessage = null;
  }
}
