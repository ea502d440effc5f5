/*
 * Supplies the three pages of a tabbed pager (favourites, exercise search and workouts), building
 * a new fragment for each position and giving a title and a custom tab view taken from two
 * parallel arrays. The switch in getItem and the two arrays are all indexed by the same position,
 * 0 to 2, so the order of titles, icons and fragments must stay in step, and the count of three
 * must match the arrays' length.
 */
package us.jalrinor.exerguide.View.ExerciseViewPager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.FavouriteScreen.FavouriteScreen;
import us.jalrinor.exerguide.View.SearchExerciseScreen.SearchExerciseListScreen;
import us.jalrinor.exerguide.View.WorkoutScreen.WorkoutListScreen;

public class ExerciseViewPager extends FragmentPagerAdapter {

    private Context context;
    private String[] tabTitles = {"Favorites", "Exercises", "Workouts"};
    /**
     * Same order as tabTitles, because both arrays are indexed by page position.
     */
    private int[] tabIcons = {R.drawable.ic_favorite_black, R.drawable.ic_dumbbell, R.drawable.ic_workout_icon};

    public ExerciseViewPager(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FavouriteScreen.newInstance();
            case 1:
                return SearchExerciseListScreen.newInstance();
            case 2:
                return WorkoutListScreen.newInstance();
        }

        // Reached only for positions outside 0 to 2, which getCount does not allow the pager to
        // request.
        return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }

    public View getTabView(int position) {
        View view = View.inflate(context, R.layout.custom_tab, null);
        TextView title = view.findViewById(R.id.tabLabel);
        title.setText(tabTitles[position]);
        ImageView icon = view.findViewById(R.id.tabIcon);
        icon.setImageResource(tabIcons[position]);

        return view;
    }
}
