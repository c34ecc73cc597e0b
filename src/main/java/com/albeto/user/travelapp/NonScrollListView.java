/*
 * Overrides only measurement; the three constructors pass straight to ListView.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

//listview that measures to the full height of its content instead of scrolling
public class NonScrollListView extends ListView{

    public NonScrollListView(Context context)
    {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attr)
    {
        super(context,attr);
    }

    public NonScrollListView(Context context, AttributeSet attr, int defStyle)
    {
        super(context,attr,defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit the
        // other 30; AT_MOST with that huge bound lets ListView measure every row.
        int expandSpec= View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >>2 , View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec,expandSpec);
        ViewGroup.LayoutParams params=getLayoutParams();
        // Copies the measured height into the layout params, which must already be non-null, so
        // the parent has to supply params before measuring.
        params.height=getMeasuredHeight();
    }
}
