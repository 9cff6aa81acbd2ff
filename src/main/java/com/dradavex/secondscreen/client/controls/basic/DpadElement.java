/*
 * Turns a touch point into one of nine d-pad sectors, a 3x3 grid whose middle is the resting
 * state, and draws that sector's bitmap through a wrapped ImageElement. markTouch picks the sector
 * by the angle around the pad's center, and uses the middle sector inside the dead zone or for a
 * null point. A sector change swaps the bitmap and reports x and y in -1..1 to the DpadHandler.
 * With followTouch set, the pad then trails a finger that leaves its radius, and dirtyRect covers
 * both the old and new positions.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dradavex.secondscreen.client.channel.DpadHandler;
import com.dradavex.secondscreen.client.controls.parser.SampleMode;

class DpadElement implements ControlElement, TouchHandler
{
	private final ImageElement imageElement = new ImageElement();

	private int currentSector = DEFAULT_SECTOR;

	private static final int SECTOR_COUNT = 9;
	// maps each of the 16 angular slices (plus the wrap-around at +PI) to a sector index
	private static final int[] ANGLE_TO_SECTOR;
	static
	{
		// Slice i starts at angle -PI + i*PI/8, and each direction owns the two slices around it,
		// so right takes 7 and 8 and left takes both ends, 0 and 16.
		ANGLE_TO_SECTOR = new int[]{
			3, 6, 6, 7, 7, 8, 8, 5, 5, 2, 2, 1, 1, 0, 0, 3, 3
		};
	}

	private final RectF baseBounds = new RectF();
	private final RectF hitRect = new RectF();
	private final RectF centerRect = new RectF();
	private final RectF deadZone = new RectF();
	private final RectF dirtyRect = new RectF();

	/**
	 * Index 4 is the middle 'inactive' sector, which is reported as (0, 0).
	 */
	private static final int DEFAULT_SECTOR = SECTOR_COUNT / 2;

	private float deadZoneRadius;

	/**
	 * Scales vertical offsets before distance and angle are measured: at 2, a point 10 below
	 * center counts as 20.
	 */
	private float aspectRatio = 1.0f;
	private boolean followTouch = true;

	private static final Paint sCenterPaint = new Paint();
	private static final Paint sDeadZonePaint = new Paint();
	private static final Paint sHitRectPaint = new Paint();

	static
	{
		sCenterPaint.setColor(Color.BLUE);
		sCenterPaint.setStyle(Paint.Style.STROKE);
		sDeadZonePaint.setColor(Color.GREEN);
		sDeadZonePaint.setStyle(Paint.Style.STROKE);
		sHitRectPaint.setColor(Color.RED);
		sHitRectPaint.setStyle(Paint.Style.STROKE);
	}

	private final PointF center = new PointF();
	private final PointF offset = new PointF();

	private ImageSpec imageSpec;

	private DpadHandler handler;

	static class ImageSpec
	{
		static final String[] SECTOR_NAMES = {
			"left_up",
			"up",
			"right_up",
			"left",
			"inactive",
			"right",
			"left_down",
			"down",
			"right_down"
		};
		private final Bitmap[] bitmaps = new Bitmap[SECTOR_COUNT];

		void setImage(int sector, Bitmap bitmap)
		{
			bitmaps[sector] = bitmap;
		}

		Bitmap getImage(int sector)
		{
			return bitmaps[sector];
		}
	}

	DpadElement(int controlId)
	{
		imageElement.setId(controlId);
	}

	public int getId()
	{
		return imageElement.getId();
	}

	public void draw(Canvas c)
	{
		imageElement.draw(c);
	}

	public RectF getBounds()
	{
		return imageElement.getBounds();
	}

	private float deadZoneRadius()
	{
		// The field is a fraction of the full width: a width of 200 and a fraction of 0.3 give a
		// radius of 30.
		return getBounds().width() * deadZoneRadius * 0.5f;
	}

	private static void scaleRect(RectF r, float scale)
	{
		// A width of 90 at scale 1/3 loses 60, so each side is inset by 30; a scale above 1 grows
		// the rect instead.
		float wDelta = r.width() * (1f - scale);
		float hDelta = r.height() * (1f - scale);
		r.inset(wDelta / 2, hDelta / 2);
	}

	public void setBaseBounds(RectF baseBounds)
	{
		// An unchanged base reapplies the current bounds, which following a touch may have moved,
		// so the derived rects refresh without snapping the pad back.
		if (!this.baseBounds.equals(baseBounds))
		{
			this.baseBounds.set(baseBounds);
			setBounds(baseBounds);
		}
		else
		{
			setBounds(getBounds());
		}
	}

	private void setBounds(RectF bounds)
	{
		imageElement.setBounds(bounds);
		centerRect.set(bounds);
		deadZone.set(bounds);

		scaleRect(centerRect, 0.33333333f);
		scaleRect(deadZone, deadZoneRadius);

		center.set(bounds.centerX(), bounds.centerY());
	}

	public boolean isHidden()
	{
		return imageElement.isHidden();
	}

	public void setHidden(boolean hidden)
	{
		imageElement.setHidden(hidden);
	}

	void setFollowTouch(boolean followTouch)
	{
		this.followTouch = followTouch;
	}

	public void cleanUp()
	{
		imageElement.cleanUp();
		setSector(DEFAULT_SECTOR);
	}

	public void setImageSpec(ImageSpec imageSpec)
	{
		this.imageSpec = imageSpec;
		imageElement.setBitmap(imageSpec.getImage(currentSector));
	}

	public boolean contains(PointF point)
	{
		return hitRect.contains(point.x, point.y);
	}

	RectF getHitRect()
	{
		return hitRect;
	}

	public RectF getDirtyRect()
	{
		return dirtyRect;
	}

	private int calculateRadialSector(PointF point)
	{
		offset.set(point.x - center.x,
			point.y - center.y);
		offset.y *= aspectRatio;
		if (offset.length() < deadZoneRadius())
		{
			return DEFAULT_SECTOR;
		}

		// Negating y puts screen-up at +PI/2, and the shift by PI and the division by PI/8 give a
		// slice from 0 to 16, so offset (0, -10) lands in slice 12, which is sector 1, up.
		int slice = ((int) ((Math.atan2(-offset.y, offset.x) + Math.PI) / (Math.PI / 8)));
		return ANGLE_TO_SECTOR[slice];
	}

	private int sectorUnderPoint(PointF point)
	{
		// cursory hit detection
		if (point == null)
		{
			// A null point releases the pad to the middle sector.
			return DEFAULT_SECTOR;
		}

		return calculateRadialSector(point);
	}

	void setAspectRatio(float aspectRatio)
	{
		this.aspectRatio = aspectRatio;
	}

	private float visualRadius()
	{
		return getBounds().width() / 2f;
	}

	private void clampToHitRect(RectF r)
	{
		if (r.left < hitRect.left)
		{
			r.offset(hitRect.left - r.left, 0);
		}
		else if (r.right > hitRect.right)
		{
			r.offset(hitRect.right - r.right, 0);
		}

		if (r.top < hitRect.top)
		{
			r.offset(0, hitRect.top - r.top);
		}
		else if (r.bottom > hitRect.bottom)
		{
			r.offset(0, hitRect.bottom - r.bottom);
		}
	}

	private boolean moveToTouch(PointF pt)
	{
		if (pt == null)
		{
			return false; // shouldn't happen if called from markTouch()
		}

		offset.set(pt.x - center.x, pt.y - center.y);
		offset.y *= aspectRatio;

		float radius = visualRadius();
		float len = offset.length();
		if (len <= radius)
		{
			return false;
		}

		// drag the d-pad with the finger, without jumping to the finger.
		float scale = (len - radius) / len;
		offset.x *= scale;
		offset.y *= scale / aspectRatio;

		RectF r = imageElement.getBounds();
		r.offset(offset.x, offset.y);

		clampToHitRect(r);
		setBounds(r);

		// union with old position for erasing.
		dirtyRect.union(r);

		return true;
	}

	public boolean markTouch(PointF point)
	{
		// The sector is taken against the pre-move center, and dirtyRect holds the old bounds
		// before moveToTouch unions in the new ones.
		boolean touched = setSector(sectorUnderPoint(point));
		dirtyRect.set(getBounds());

		if (followTouch)
		{
			touched |= moveToTouch(point);
		}

		return touched;
	}

	void setDeadZoneRadius(float deadZoneRadius)
	{
		this.deadZoneRadius = deadZoneRadius;
	}

	void setHandler(DpadHandler handler)
	{
		this.handler = handler;
	}

	void setSampleMode(SampleMode sampleMode)
	{
		imageElement.setSampleMode(sampleMode);
	}

	private boolean setSector(int sector)
	{
		if (sector != currentSector)
		{
			currentSector = sector;
			refreshImage();
			notifyHandler();
			return true;
		}
		return false;
	}

	private void notifyHandler()
	{
		if (handler != null)
		{
			// Column and row minus one give x and y, with y growing downward: sector 2, right_up,
			// sends (1, -1).
			handler.onDpadChanged(currentSector % 3 - 1, currentSector / 3 - 1);
		}
	}

	private void refreshImage()
	{
		imageElement.setBitmap(imageSpec.getImage(currentSector));
	}
}
