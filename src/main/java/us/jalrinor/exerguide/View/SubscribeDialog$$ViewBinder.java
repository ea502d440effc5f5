/*
 * Wires the subscription dialog's layout to its fields and click handlers. bind runs once per
 * inflated view. For each resource ID it looks up the required view in source, casts it to the
 * field's type and stores it on target. Clickable views also get a listener that forwards to a
 * handler on target. unbind clears the same eight fields; the close button gets only a listener
 * and no field, so unbind has nothing to clear for it.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.Guideline;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import us.jalrinor.exerguide.R;

/**
 * The type bound lets this binder fill any SubscribeDialog subclass, because it only touches
 * fields and handlers declared on SubscribeDialog.
 */
public class SubscribeDialog$$ViewBinder<T extends SubscribeDialog> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each listener calls through target rather than
        // through view, so reassigning view later does not change which handler runs.
        View view;
        // findRequiredView fails, quoting the description string, when the ID is absent from
        // source, so every view listed here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.subscriptionCardTextInputLayout, "field 'subscriptionCardTextLayout'");
        target.subscriptionCardTextLayout = finder.<TextInputLayout>castView(view, R.id.subscriptionCardTextInputLayout, "field 'subscriptionCardTextLayout'");
        view = finder.findRequiredView(source, R.id.subscriptionCardText, "field 'subscriptionCardText' and method 'onSubscriptionCardClicked'");
        target.subscriptionCardText = finder.<TextInputEditText>castView(view, R.id.subscriptionCardText, "field 'subscriptionCardText'");
        // The debouncing listener filters rapid repeated clicks, so one quick double tap reaches
        // the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubscriptionCardClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.monthlySubscriptionButton, "field 'monthlySubscriptionButton' and method 'onMonthlyPlanClicked'");
        target.monthlySubscriptionButton = finder.<Button>castView(view, R.id.monthlySubscriptionButton, "field 'monthlySubscriptionButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The plan handlers take no View argument, so the clicked view is dropped here.
                target.onMonthlyPlanClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.annualSubscriptionButton, "field 'annualSubscriptionButton' and method 'onAnnualPlanClicked'");
        target.annualSubscriptionButton = finder.<Button>castView(view, R.id.annualSubscriptionButton, "field 'annualSubscriptionButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAnnualPlanClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.subscribeStripeButton, "field 'subscribeButton' and method 'onSubscribeStripeButtonClicked'");
        target.subscribeButton = finder.<Button>castView(view, R.id.subscribeStripeButton, "field 'subscribeButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubscribeStripeButtonClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.subscriptionPromo, "field 'subscriptionPromo'");
        target.subscriptionPromo = finder.<TextInputEditText>castView(view, R.id.subscriptionPromo, "field 'subscriptionPromo'");
        view = finder.findRequiredView(source, R.id.subscribeCancelButton, "field 'subscribeCancelButton' and method 'onSubscriptionCancelButtonClicked'");
        target.subscribeCancelButton = finder.<Button>castView(view, R.id.subscribeCancelButton, "field 'subscribeCancelButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubscriptionCancelButtonClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.subscribeGuideline, "field 'subscribeGuideline'");
        target.subscribeGuideline = finder.<Guideline>castView(view, R.id.subscribeGuideline, "field 'subscribeGuideline'");
        // The close button is looked up only to attach its listener; no field on target holds it.
        view = finder.findRequiredView(source, R.id.subscribeCloseButton, "method 'onSubscribeCloseButtonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubscribeCloseButtonClicked(clicked);
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay on their views and still
     * reference target.
     */
    @Override
    public void unbind(T target) {
        target.subscriptionCardTextLayout = null;
        target.subscriptionCardText = null;
        target.monthlySubscriptionButton = null;
        target.annualSubscriptionButton = null;
        target.subscribeButton = null;
        target.subscriptionPromo = null;
        target.subscribeCancelButton = null;
        target.subscribeGuideline = null;
    }
}
