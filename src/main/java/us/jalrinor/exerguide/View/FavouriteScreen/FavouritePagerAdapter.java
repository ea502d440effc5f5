/*
 * Supplies the two tabs of the favourites screen. Position 0 builds an exercise fragment, position
 * 1 builds a workout fragment, and any other position falls back to the exercise fragment. Titles
 * come from tabTitles, and getTabView inflates a custom tab layout whose label shows the same
 * title as getPageTitle.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import us.jalrinor.exerguide.R;

public class FavouritePagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed directly by position in getPageTitle and getTabView, so a position outside 0..1
     * throws ArrayIndexOutOfBoundsException; getCount's 2 matches its length.
     */
    private String tabTitles[] = new String[] { "Exercises", "Workouts" };
    private Context context;

    public FavouritePagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.context = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FavouriteExerciseFragment.newInstance();
            case 1:
                return FavouriteWorkoutFragment.newInstance();
            default:
                return FavouriteExerciseFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    public View getTabView(int position) {
        // Inflated with no parent because the tab layout attaches the view itself, which is why
        // the lint warning is suppressed.
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.layout_custom_favourite_tab, null);
        TextView tabLabel = view.findViewById(R.id.tabLabel);
        tabLabel.setText(tabTitles[position]);
        return view;
    }

}
