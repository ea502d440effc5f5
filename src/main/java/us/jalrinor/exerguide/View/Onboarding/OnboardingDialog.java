/*
 * Shows the onboarding pages as a full-screen dialog that cannot be cancelled, with its pages
 * built by OnboardingPagerAdapter. Once the view is inflated, ButterKnife fills the pager, dots
 * indicator and next button, and then the adapter, the indicator and a slower scroller are
 * attached. Each page change updates the next button's label. The next button advances one page,
 * or on the last page marks the welcome screen complete and dismisses; the skip button does that
 * at once. Callers open it through display, which stores the listener that dismiss notifies before
 * closing.
 */
package us.jalrinor.exerguide.View.Onboarding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.lang.reflect.Field;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.Utility.CustomScroller;
import us.jalrinor.library.utility.TPUtility;

public class OnboardingDialog extends DialogFragment {

	private static final String TAG = "OnboardingDialog";

	/**
	 * Set by ButterKnife.bind in onViewCreated and cleared by the binder's unbind; package-private
	 * so the binder can assign them.
	 */
	ViewPager onboardingViewPager;
	DotsIndicator dotsIndicator;
	Button nextButton;
	private OnboardingPagerAdapter pagerAdapter;
	private OnDismissListener onDismissListener;

	public interface OnDismissListener {
		void onDismiss();
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, and the resize is
		// skipped in that case.
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside and the back key both leave the dialog open, so it closes only through
		// skip, finish or a call to dismiss.
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME with a Holo light theme removes the default dialog frame; it must be set
		// here, before onCreateDialog builds the dialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_onboarding, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must happen before the lines below, which use the bound pager and indicator; if
		// a required view is missing, the binder throws.
		ButterKnife.bind(this, view);

        pagerAdapter = new OnboardingPagerAdapter(getChildFragmentManager());
        onboardingViewPager.setAdapter(pagerAdapter);
		// The indicator is attached after the adapter so it can read the page count from the
		// pager.
		dotsIndicator.setViewPager(onboardingViewPager);
		// A limit of 3 keeps all four pages alive (the current one plus up to three on each side),
		// so paging back and forth never destroys a page fragment.
		onboardingViewPager.setOffscreenPageLimit(3);
		setupScroller();
	}

	public void onPageSelected(int position) {
        refreshButtonsText();
    }

	@SuppressWarnings("unused")
	public void onSkipButtonClick(View view) {
        ExerGuideController.shared().completeWelcomeScreen();
        dismiss();
	}

	@SuppressWarnings("unused")
	public void onNextButtonClick(View view) {
		//move on unless this is the last page
        if(onboardingViewPager.getCurrentItem() < (pagerAdapter.getCount() - 1)) {
            onboardingViewPager.setCurrentItem((onboardingViewPager.getCurrentItem() + 1), true);
            return;
        }
        // Completion is recorded on the shared controller before dismiss runs the listener.
        ExerGuideController.shared().completeWelcomeScreen();
        dismiss();
    }

	@Override
	public void dismiss() {
		// The listener is set only through display(); showing this dialog any other way, or
		// recreating it, leaves it null and it is not called.
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
		super.dismiss();
	}

	public void display(FragmentManager fragmentManager, OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		show(fragmentManager, TAG);
	}

	private void refreshButtonsText() {
        // With a count of 4, item 3 gives 3 + 1 == 4, so the button reads Finish; items 0 to 2
        // read Next.
        if(onboardingViewPager.getCurrentItem() + 1 == pagerAdapter.getCount()) {
            nextButton.setText("Finish");
            return;
        }
        nextButton.setText("Next");
    }

	// replace the ViewPager's scroller to slow down page transitions.
	private void setupScroller(){
		try {
			CustomScroller mScroller = new CustomScroller(getContext(), 500, new FastOutSlowInInterpolator());
			Class<?> viewpager = ViewPager.class;
			// mScroller is a private ViewPager field, so it can only be swapped through
			// reflection; if the lookup or assignment throws, the error is logged and the default
			// scroller stays.
			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(onboardingViewPager, mScroller);
		} catch (Exception e) {
			TPUtility.logErrorInCrashlytics("Bad app", e.getMessage());
		}
	}

}
