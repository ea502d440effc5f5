/*
 * Copies six views from the inflated layout into MainActivity's public view fields, and clears
 * them again. bind looks up each id through the ButterKnife Finder and casts the result to the
 * field's declared type. unbind sets the same six fields to null, so the activity may use these
 * references only between the two calls.
 */
package us.jalrinor.exerguide.View.MainScreen;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerciseViewPager.NonSwipeableViewpager;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ALL")
public class MainActivity$$ViewBinder<T extends us.jalrinor.exerguide.View.MainScreen.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls handles one field. findRequiredView fails, quoting the field name, when the
   * id is missing from source. castView fails the same way when the view has another type. So a
   * layout without any of these ids stops binding at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainDrawerLayout, "field 'drawerLayout'");
    target.drawerLayout = (DrawerLayout) finder.castView(view, R.id.mainDrawerLayout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = (TextView) finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = (NonSwipeableViewpager) finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.main_drawer, "field 'navigationViewDrawer'");
    target.navigationViewDrawer = (NavigationView) finder.castView(view, R.id.main_drawer, "field 'navigationViewDrawer'");
    view = finder.findRequiredView(source, R.id.ExerciseTab, "field 'exerciseTab'");
    target.exerciseTab = (TabLayout) finder.castView(view, R.id.ExerciseTab, "field 'exerciseTab'");
  }

  /**
   * Nulls exactly the fields that bind set; the target's other members keep their values.
   */
  @Override public void unbind(T target) {
    target.drawerLayout = null;
    target.toolbarText = null;
    target.toolbar = null;
    target.viewPager = null;
    target.navigationViewDrawer = null;
    target.exerciseTab = null;
  }
}
