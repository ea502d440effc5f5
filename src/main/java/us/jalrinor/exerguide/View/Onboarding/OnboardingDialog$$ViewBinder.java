/*
 * Connects the onboarding dialog's fields to views in its layout and sends view events back to it.
 * bind looks up each view by id from the given source and stores the pager, dots indicator and
 * next button on the target. It also attaches listeners that forward page selection, and debounced
 * clicks on the next and skip buttons, to the target's handler methods. unbind clears the three
 * stored fields. Each findRequiredView call gets a description naming the field and method that
 * need that view.
 */
package us.jalrinor.exerguide.View.Onboarding;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import us.jalrinor.exerguide.R;

public class OnboardingDialog$$ViewBinder<T extends OnboardingDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.onboardingViewPager, "field 'onboardingViewPager' and method 'onPageSelected'");
    target.onboardingViewPager = (ViewPager) finder.castView(view, R.id.onboardingViewPager, "field 'onboardingViewPager'");
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.dotsIndicator, "field 'dotsIndicator'");
    target.dotsIndicator = (DotsIndicator) finder.castView(view, R.id.dotsIndicator, "field 'dotsIndicator'");
    view = (View) finder.findRequiredView(source, R.id.onboardingNextButton, "field 'nextButton' and method 'onNextButtonClick'");
    target.nextButton = (Button) finder.castView(view, R.id.onboardingNextButton, "field 'nextButton'");
    // DebouncingOnClickListener delivers clicks through doClick and debounces them, so a burst of
    // quick taps is not all passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextButtonClick(clickedView);
      }
    });
    // The skip button gets a click handler but no field holds it, so unbind has nothing to clear
    // for it.
    view = (View) finder.findRequiredView(source, R.id.onboardingSkipButton, "method 'onSkipButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSkipButtonClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the stored references are reset; the listeners set in bind stay attached to the views.
    target.onboardingViewPager = null;
    target.dotsIndicator = null;
    target.nextButton = null;
  }
}
