package us.jalrinor.exerguide.View.ExerciseFilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can be expanded with a short fade-in of their child rows. Only
 * expanding is animated; collapseGroupWithAnimation collapses at once. The fade needs an adapter
 * that extends AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Fade length in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter is still accepted; the field is then null and groups expand without a
        // fade.
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group; its child rows fade in as the list creates them.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        // The group is marked before expandGroup, because its child rows are created after this
        // call and getChildView reads the mark then.
        if (adapter != null) {
            adapter.fadeInGroup = groupPosition;
        }
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        return collapseGroup(groupPosition);
    }

    /**
     * Subclasses give their children through getRealChildrenCount and getRealChildView; this class
     * answers the list's getChildrenCount and getChildView with them and adds the fade-in.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Group whose child rows fade in when they are next created, or -1 for none. */
        private int fadeInGroup = -1;

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        @Override
        public int getChildrenCount(int groupPosition) {
            // The list sees exactly the subclass's children; no extra rows are added for the
            // animation.
            return getRealChildrenCount(groupPosition);
        }

        /**
         * Child ids are the child positions unless a subclass gives its own;
         * WorkoutFilterExpandableAdapter relies on this one.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View childView = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            // Fades only rows of the marked group; all other groups bind without animation.
            if (groupPosition == fadeInGroup) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                childView.startAnimation(fadeIn);
                // The fade is for this expansion only; later rebinds of the group show at once.
                if (isLastChild) {
                    // The mark is cleared only when the last child is bound; until then every bind
                    // of this group fades in again.
                    fadeInGroup = -1;
                }
            }

            return childView;
        }
    }
}
