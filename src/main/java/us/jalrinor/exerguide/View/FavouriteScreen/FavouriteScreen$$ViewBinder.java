/*
 * Looks up the non-swipeable pager and the tab layout of a FavouriteScreen by id in the inflated
 * view and assigns them, failing if either id is missing; unbind sets both fields back to null.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteScreen$$ViewBinder<T extends FavouriteScreen> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.favouriteViewPager = finder.castView(finder.findRequiredView(source, R.id.favouriteViewPager, "field 'favouriteViewPager'"), R.id.favouriteViewPager, "field 'favouriteViewPager'");
        target.favouriteTabLayout = finder.castView(finder.findRequiredView(source, R.id.favouriteTabLayout, "field 'favouriteTabLayout'"), R.id.favouriteTabLayout, "field 'favouriteTabLayout'");
    }

    @Override
    public void unbind(T target) {
        target.favouriteViewPager = null;
        target.favouriteTabLayout = null;
    }
}
