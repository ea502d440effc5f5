/*
 * A reusable pill view that inflates its layout into itself, then binds its layout and name fields
 * from the children just added, so binding must follow inflation.
 */
package us.jalrinor.exerguide.View;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FilterPill extends ConstraintLayout
{
    public ConstraintLayout filterPillLayout;
    public TextView filterPillName;

    public FilterPill(Context context)
    {
        super(context);
        inflate(context, R.layout.layout_filter_pill, this);
        ButterKnife.bind(this);
    }
}
