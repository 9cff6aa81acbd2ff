/*
 * Drives a slider whose handle moves along a background track, holding its value as a fraction
 * from 0 to 1 on a horizontal or vertical axis. Each touch pass first runs prepare, which
 * snapshots the press state and value and clears down, then markTouch for touch points. It ends
 * with complete, which moves the handle, swaps its up or down bitmap when something changed, and
 * sends the value, pressed state and sliderId to the SliderHandler. lastTouchId lets the finger
 * that grabbed the handle keep dragging after it leaves hitRect.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dradavex.secondscreen.client.channel.SliderHandler;
import com.dradavex.secondscreen.client.controls.parser.SampleMode;

class SliderElement implements ControlElement
{
	private int lastTouchId = -1;

	private final RectF hitRect = new RectF();
	private final RectF backgroundRect = new RectF();
	private final RectF handleRect = new RectF();

	private Bitmap upImage;
	private Bitmap downImage;
	private float handleWidth;
	private float handleHeight;
	private boolean horizontal;
	private boolean hidden;
	private float initialValue;
	private float previousValue;
	private float value;
	private boolean wasDown;
	private boolean down;

	private final ImageElement handleElement = new ImageElement();
	private final ImageElement backgroundElement = new ImageElement();

	private SliderHandler sliderHandler;
	private int sliderId;
    private final int id;

    boolean contains(PointF p)
	{
		return hitRect.contains(p.x, p.y);
	}

	SliderElement(final int id)
	{
		this.id = id;
	}

	public void prepare()
	{
		wasDown = down;
		down = false;
		previousValue = value;
	}

	public boolean complete()
	{
		boolean dirty = false;
		// The slider is dirty when the pressed state flipped since prepare, and a slider no longer
		// held also forgets its finger.
		dirty |= down ^ wasDown;
		if (!down)
		{
			lastTouchId = -1;
		}
		if (value != previousValue)
		{
			refresh();
			dirty = true;
		}
		if (dirty)
		{
			setDown(down);
			sendUpdate();
		}
		return dirty;
	}

	public boolean markTouch(int touchId, PointF pointF)
	{
		// Only the first matching touch of a pass is taken, either one inside hitRect or the
		// finger that held the slider in the last pass.
		if ((contains(pointF) || touchId == lastTouchId) && !down)
		{
			down = true;
			moveToTouch(pointF);
			lastTouchId = touchId;
			return true;
		}
		return false;
	}

	public RectF getDirtyRect()
	{
		return hitRect;
	}

	public int getId()
	{
		return id;
	}

	public void draw(Canvas c)
	{
		backgroundElement.draw(c);
		handleElement.draw(c);
	}

	public RectF getBounds()
	{
		return hitRect;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public int getLastTouchId()
	{
		return lastTouchId;
	}

	public void cleanUp()
	{
		// A held slider is released and reported, while the handle image and lastTouchId stay as
		// they are.
		if (down)
		{
			down = false;
			sendUpdate();
		}
	}

	public void setSliderId(int sliderId)
	{
		this.sliderId = sliderId;
	}

	void setSliderHandler(SliderHandler sliderHandler)
	{
		this.sliderHandler = sliderHandler;
	}

	public void setValue(float value)
	{
		// The value is compared with the last value set here, not the dragged one, so repeating
		// that value is ignored even after the handle has moved.
		if (value != initialValue)
		{
			initialValue = value;
			this.value = value;
			refresh();
			sendUpdate();
		}
	}

	private void setDown(boolean down)
	{
		this.down = down;
		// Falls back to the up image when no down image is set.
		if (down && downImage != null)
		{
			handleElement.setBitmap(downImage);
		}
		else
		{
			handleElement.setBitmap(upImage);
		}
	}

	void setBackgroundImage(Bitmap bitmap)
	{
		backgroundElement.setBitmap(bitmap);
	}

	void setSampleMode(SampleMode sampleMode)
	{
		handleElement.setSampleMode(sampleMode);
		backgroundElement.setSampleMode(sampleMode);
	}

	void setUpImage(Bitmap bitmap)
	{
		upImage = bitmap;
		if (!down)
		{
			handleElement.setBitmap(bitmap);
		}
	}

	void setDownImage(Bitmap bitmap)
	{
		this.downImage = bitmap;
		if (down && bitmap != null)
		{
			handleElement.setBitmap(bitmap);
		}
	}

	void setBackgroundRect(RectF rect)
	{
		backgroundRect.set(rect);
		backgroundElement.setBounds(backgroundRect);
	}

	void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	void setHandleSize(float handleWidth, float handleHeight)
	{
		this.handleWidth = handleWidth;
		this.handleHeight = handleHeight;
	}

	void refresh()
	{
		float backgroundWidth = backgroundRect.width();
		float backgroundHeight = backgroundRect.height();
		// The track is the background length less the handle's, so the handle stays inside: a
		// width of 300, a handle of 40 and a value of 0.5 put its left edge at 130.
		float trackWidth = backgroundWidth - handleWidth;
		float trackHeight = backgroundHeight - handleHeight;

		if (horizontal)
		{
			handleRect.left = backgroundRect.left + (trackWidth * value);
			// On the cross axis the handle is centered on the background.
			handleRect.top = backgroundRect.top + (trackHeight * 0.5f);
		}
		else
		{
			handleRect.left = backgroundRect.left + (trackWidth * 0.5f);
			handleRect.top = backgroundRect.top + (trackHeight * value);
		}
		handleRect.right = handleRect.left + handleWidth;
		handleRect.bottom = handleRect.top + handleHeight;
		handleElement.setBounds(handleRect);

		hitRect.set(backgroundRect);
		// hitRect also covers any part of the handle that overhangs the background.
		hitRect.union(handleRect);
	}

	private void moveToTouch(PointF pointF)
	{
		float trackLength;
		float touchPosition;
		float handleLength;
		if (horizontal)
		{
			trackLength = backgroundRect.width() - handleWidth;
			touchPosition = pointF.x - backgroundRect.left;
			handleLength = handleWidth;
		}
		else
		{
			trackLength = backgroundRect.height() - handleHeight;
			touchPosition = pointF.y - backgroundRect.top;
			handleLength = handleHeight;
		}
		// Inverts refresh and clamps to 0..1: with the numbers above, a touch at x 150 gives (150
		// - 20) / 260 = 0.5.
		value = Math.min(1, Math.max(0, (touchPosition - (handleLength * 0.5f)) / trackLength));
	}

	private void sendUpdate()
	{
		if (sliderHandler != null)
		{
			sliderHandler.onSliderChanged(value, down, sliderId);
		}
	}
}
