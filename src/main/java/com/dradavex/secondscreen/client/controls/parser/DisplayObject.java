/*
 * Holds one control read from the layout: its bounds, an optional separate touch rectangle, text,
 * color, named image assets, and handle size, dead zone, value and slider id. The parser fills
 * most fields through package-private setters, while callers read them through getters, fillRect,
 * fillHitRect and getResourceForName.
 */
package com.dradavex.secondscreen.client.controls.parser;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class DisplayObject {
	private int id;
	private boolean hidden;
	private SampleMode sampleMode;
	private String type;
	private float top;
	private float left;
	private float width;
	private float height;
	private String functionHandler;
	private List<Asset> assets;
	private float hitLeft;
	private float hitTop;
	private float hitWidth;
	private float hitHeight;
	/**
	 * True only after setHitRect; until then fillHitRect falls back to the display bounds.
	 */
	private boolean hasHitRect;
	private int color;
	private float textSize;
	private String text;
	
	private Orientation orientation;
	private float handleWidth;
	private float handleHeight;
	private float deadZone;
	private float value;
	private int sliderId;

	public DisplayObject() {
		super();
		// These defaults hold unless the layout supplies other values.
		orientation = Orientation.PORTRAIT;
		deadZone = 0.25f;
	}
	
	public int getId() {
		return id;
	}
	
	void setId(int id) {
		this.id = id;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public SampleMode getSampleMode() {
		return sampleMode;
	}
	
	void setSampleMode(SampleMode sampleMode) {
		this.sampleMode = sampleMode;
	}
	
	public String getType() {
		return type;
	}
	
	void setType(String type) {
		this.type = type;
	}
	
	void setTop(float top) {
		this.top = top;
	}
	
	void setLeft(float left) {
		this.left = left;
	}
	
	void setWidth(float width) {
		this.width = width;
	}
	
	void setHeight(float height) {
		this.height = height;
	}
	
	public String getFunctionHandler() {
		return functionHandler;
	}
	
	/**
	 * Converts position and size into edges, so left 10, top 20, width 100 and height 50 give
	 * right 110 and bottom 70.
	 */
	public void fillRect(RectF dst) {
		dst.top = top;
		dst.left = left;
		dst.bottom = top + height;
		dst.right = left + width;
	}
	
	public void fillHitRect(RectF dst) {
		if(hasHitRect) {
			dst.top = hitTop;
			dst.left = hitLeft;
			dst.bottom = hitTop + hitHeight;
			dst.right = hitLeft + hitWidth;
		} else {
			fillRect(dst);
		}
	}

	void setHitRect(float left, float top, float width, float height) {
		hasHitRect = true;
		hitLeft = left;
		hitTop = top;
		hitWidth = width;
		hitHeight = height;
	}
	
	void setFunctionHandler(String name) {
		functionHandler = name;
	}

	void addAsset(Asset asset) {
		// The list is created on the first asset, so objects without assets keep it null, which
		// hasAssets and getResourceForName both handle.
		if(assets == null) {
			assets = new ArrayList<Asset>();
		}
		assets.add(asset);
	}

	public String getText() {
		return text;
	}

	void setText(String text) {
		this.text = text;
	}

	public float getTextSize() {
		return textSize;
	}

	void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getColor() {
		return color;
	}

	void setColor(int color) {
		this.color = color;
	}

	public boolean hasAssets() {
		return assets != null && assets.size() > 0;
	}
	
	/**
	 * Returns -1 when there are no assets or no name matches, and with duplicate names the first
	 * one added wins. name must be non-null once any asset exists.
	 */
	public int getResourceForName(String name) {
		if(assets == null)
			return -1;
		
		for(Asset asset : assets) {
			if(name.equals(asset.getName())) {
				return asset.getResourceRef();
			}
		}
		return -1;
	}
	
	public float getDeadZone() {
		return deadZone;
	}

	void setDeadZone(float deadZone) {
		// Values above 1 are ignored and the previous value (0.25 by default) is kept, so 1.5 is
		// dropped while 0 or negative values are stored.
		if(deadZone <= 1) {
			this.deadZone = deadZone;
		}
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public float getHandleWidth() {
		return handleWidth;
	}

	public void setHandleWidth(float handleWidth) {
		this.handleWidth = handleWidth;
	}

	public float getHandleHeight() {
		return handleHeight;
	}

	public void setHandleHeight(float handleHeight) {
		this.handleHeight = handleHeight;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getSliderId() {
		return sliderId;
	}

	public void setSliderId(int sliderId) {
		this.sliderId = sliderId;
	}
}
