package us.jalrinor.exerguide.View.ExerciseFilter;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

public class ExerciseKeywordExpandableListView extends ExpandableListView {

    public ExerciseKeywordExpandableListView (Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height lets the list grow to show all of its rows.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(999999,View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
