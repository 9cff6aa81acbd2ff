/*
 * Contract for touchable controls: visibility, hit testing, marking a touch and the area to
 * redraw.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.PointF;
import android.graphics.RectF;

interface TouchHandler
{
	boolean isHidden();

	boolean contains(PointF p);

	RectF getDirtyRect();

	boolean markTouch(PointF p);
}
