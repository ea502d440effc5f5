/*
 * Supplies four onboarding pages to the pager: positions 0 to 2 are OnboardingFragment instances
 * built for those indices, and position 3 is an OnboardingFragment2.
 */
package us.jalrinor.exerguide.View.Onboarding;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    public OnboardingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // For example, getItem(1) builds page 1, and getItem(3) builds the last page, which takes
        // no index argument.
        if (position < 3) {
            return OnboardingFragment.newInstance(position);
        } else {
            return OnboardingFragment2.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
