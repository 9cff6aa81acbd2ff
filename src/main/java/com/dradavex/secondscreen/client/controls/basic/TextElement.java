/*
 * Draws one string with its own Paint, using the bottom-left corner of the bounds as the baseline
 * origin; the bounds object is held, not copied.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

class TextElement implements ControlElement
{
	private final Paint paint = new Paint();
	private String text;
	private RectF bounds;
	private boolean hidden;

    private final int id;

    TextElement(final int id)
	{
        this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void draw(Canvas c)
	{
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			c.drawText(text, bounds.left, bounds.bottom, paint);
		} else {
			// Above that API level the text is laid out at 1000 times its size on a canvas scaled
			// by 0.001, so it appears at the set size, and the size is restored afterwards.
			final float textSize = paint.getTextSize();
			c.save();
			c.scale(0.001f, 0.001f);
			paint.setTextSize(1000 * textSize);
			c.drawText(text, 1000 * bounds.left, 1000 * bounds.bottom, paint);
			c.restore();
			paint.setTextSize(textSize);
		}
	}

	public RectF getBounds()
	{
		return bounds;
	}

	public void setBounds(RectF bounds)
	{
		this.bounds = bounds;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void cleanUp()
	{
	}

	void setText(String text)
	{
		this.text = text;
	}

	void setColor(int color)
	{
		paint.setColor(color);
	}

	void setTextSize(float textSize)
	{
		paint.setTextSize(textSize);
	}

	void setAspectRatio(float aspectRatio)
	{
		// An aspect ratio of 2 halves glyph widths.
		paint.setTextScaleX(1 / aspectRatio);
	}
}
