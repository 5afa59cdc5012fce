/*
 * Draws a ring progress indicator: a grey full circle, a blue arc from the top showing progress
 * over max, an optional centred percentage and two optional hint lines. Each setter stores its
 * value and calls invalidate, so onDraw repaints with it.
 */
package com.soldalix.jmd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.soldalix.jmd.R;

/**
 * 圆环进度条
 */
public class CircleProgressView extends View {
	private int mMaxProgress = 100;
	private int mProgress = 0;
	private boolean mShowPercentage = true;
	private String mTxtHint1;
	private String mTxtHint2;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowPercentage(boolean showPercentage) {
		mShowPercentage = showPercentage;
		invalidate();
	}

	public void setmTxtHint1(String txtHint1) {
		mTxtHint1 = txtHint1;
		invalidate();
	}

	public void setmTxtHint2(String txtHint2) {
		mTxtHint2 = txtHint2;
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 8 * density;
		float size = Math.min(getWidth(), getHeight());
		// Uses the smaller side so the ring stays circular, and insets by half the stroke so the
		// ring's outer edge touches the square. Because drawing starts at the top-left corner, a
		// wider view leaves space on the right.
		mRect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);

		// 背景圆环
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(getResources().getColor(R.color.gainsboro));
		canvas.drawArc(mRect, 0, 360, false, mPaint);

		// 进度圆弧
		float sweep = mMaxProgress > 0 ? 360f * mProgress / mMaxProgress : 0;
		mPaint.setColor(getResources().getColor(R.color.jiumiaodai_blue));
		canvas.drawArc(mRect, -90, sweep, false, mPaint);

		// 百分比与提示文字
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * density);
		float center = size / 2;
		if (mShowPercentage) {
			// Integer division truncates, so 2 of 3 shows 66%.
			int percent = mMaxProgress > 0 ? mProgress * 100 / mMaxProgress : 0;
			canvas.drawText(percent + "%", center, center + 5 * density, mPaint);
		}
		if (mTxtHint1 != null) {
			canvas.drawText(mTxtHint1, center, center - 15 * density, mPaint);
		}
		if (mTxtHint2 != null) {
			canvas.drawText(mTxtHint2, center, center + 25 * density, mPaint);
		}
	}
}
