package com.ak.app.gyukaku.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Circle size follows the larger side of the view, and the text is drawn centered over it.
 */
public class CircleTextView extends AppCompatTextView {

	int solidColor;
	int strokeColor;
	private float strokeWidth;

	/*
	 * Text view drawn inside a filled circle with a border. The fill and
	 * border colors are set through setSolidColor and setStrokeColor.
	 */
	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {

		Paint circlePaint = new Paint();
		circlePaint.setColor(solidColor);
		/*
		 * This is for anti-aliasing
		 */
		circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		Paint strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		/*
		 * This is for anti-aliasing
		 */
		strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		int h = this.getHeight();
		int w = this.getWidth();

		// The diameter is the larger side. For example, 40 wide by 60 high gives diameter 60 and
		// radius 30.
		int diameter = (h > w) ? h : w;
		int radius = diameter / 2;

		// Sized once; setting it again on every draw would ask for a new layout each frame.
		if (h != w) {
			this.setHeight(diameter);
			this.setWidth(diameter);
		}

		/*
		 * Draw the border circle at full radius, then the fill circle inset
		 * by the stroke width on top of it.
		 */
		canvas.drawCircle(radius, radius, radius, strokePaint);
		canvas.drawCircle(radius, radius, radius - strokeWidth, circlePaint);

		// The text is drawn last so it sits on top of both circles.
		super.draw(canvas);
	}

	/**
	 * Converts dp to pixels using screen density. For example, 2 dp at density 3.0 gives a 6 px
	 * border.
	 */
	public void setStrokeWidth(int dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		strokeWidth = dp * scale;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot parse.
	 */
	public void setStrokeColor(String strokeColor) {
		this.strokeColor = Color.parseColor(strokeColor);
	}

	public void setSolidColor(String solidColor) {
		this.solidColor = Color.parseColor(solidColor);
	}
}
