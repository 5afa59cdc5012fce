/*
 * A GridView that lays out every row at full height, so an enclosing ScrollView does all the
 * scrolling.
 */
package com.soldalix.jmd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，放在ScrollView中时展开全部内容
 */
public class UnClashGridView extends GridView {

	public UnClashGridView(Context context) {
		super(context);
	}

	public UnClashGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge bound lets the grid take its whole content height; shifting by two
		// keeps the size clear of the spec's mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
