package us.jalrinor.exerguide.View.Onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import us.jalrinor.exerguide.R;

/**
 * Last page of the onboarding pager; its texts are fixed in its layout.
 */
public class OnboardingFragment2 extends Fragment {

    /**
     * The fragment manager recreates fragments through this constructor, so nothing may be passed
     * in through constructor arguments.
     */
    public OnboardingFragment2() {
        // Required empty public constructor
    }

    public static OnboardingFragment2 newInstance() {
        return new OnboardingFragment2();
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding2, container, false);
    }

}
