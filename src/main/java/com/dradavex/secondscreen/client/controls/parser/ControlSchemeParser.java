/*
 * Builds a ControlScheme from control-layout XML by streaming it through a SAX parser, with this
 * class as the handler. startElement creates the scheme settings, Resources, DisplayObjects,
 * Assets and hit rectangles as tags open. It keeps the open Resource and DisplayObject in fields
 * so that nested tags attach to them, and endElement clears them. Text inside a data tag is
 * gathered as base64 into a reused buffer. When the tag closes, that text is decoded into a bitmap
 * subsampled toward the display size. setDisplaySize and setProgressHandler must be called before
 * parsing to take effect.
 */
package com.dradavex.secondscreen.client.controls.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.Xml;

import com.dradavex.secondscreen.client.util.Base64;
import com.dradavex.secondscreen.client.util.ProgressInputStream;
import com.dradavex.secondscreen.client.util.UnsafeByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ControlSchemeParser extends DefaultHandler {
	private static final String TAG = "ControlSchemeParser";
	
	public interface ProgressHandler {
		public void setProgress(int bytes);
	}

    /**
     * Set when a Resource or DisplayObject tag opens and cleared when it closes; decoded images go
     * to the open resource, and Assets and HitRects go to the open display object.
     */
    private Resource     currentResource = null;
    private DisplayObject currentDisp = null;
    private boolean inData = false; //inside the <data> block of a Resource
    /**
     * Holds the base64 text of the current data tag; it is created on first text and reset after
     * each image, so one buffer serves every resource.
     */
    private UnsafeByteArrayOutputStream outputStream;
    //Resolution of the current device
    private int displayWidth = 1024;
    /**
     * Used for image subsampling when setDisplaySize is never called; the root tag may swap the
     * two values.
     */
    private int displayHeight = 1024;
    
    private ProgressInputStream inputStream;
    private ProgressHandler progressHandler;
    /**
     * Default sample mode for each DisplayObject; only objects opened after the root tag's sample
     * attribute see that attribute's value.
     */
    private SampleMode globalSampleMode = SampleMode.BILINEAR;

    /**
     * The one scheme this parser fills. It is returned even when parsing stops partway, holding
     * whatever was read before the error, and a second parse on the same instance adds to it.
     */
    private final ControlScheme appScheme = new ControlScheme();
    private byte[] decodeScratchBuffer;

    public void setProgressHandler(ProgressHandler handler) {
    	progressHandler = handler;
    }
    
    public void setDisplaySize(int width, int height) {
    	displayWidth = width;
    	displayHeight = height;
    }
    
    private void updateProgress() {
    	// Reports bytes consumed so far from the wrapped stream, so it relies on inputStream
    	// having been set by parseFromStream.
    	if (progressHandler != null)
    		progressHandler.setProgress(inputStream.getBytesRead());
    }

	public ControlScheme parseFromData(byte[] xmlData) {
		return parseFromStream(new ByteArrayInputStream(xmlData));
	}

	private ControlScheme parseFromStream(InputStream is) {
		try {
			inputStream = new ProgressInputStream(is);
			Xml.parse(inputStream, Xml.Encoding.UTF_8, this);
		} catch (Exception e) {
			Log.e(TAG, "Error parsing control scheme", e);
		}

		return appScheme;
	}

    /**
     * Unrecognised attributes are ignored, and width and height must be integers.
     */
    private void setAttributes(Attributes attr, ControlScheme appScheme) {
         int len = attr.getLength();
         for (int i = 0; i < len; i++) {
             String name = attr.getLocalName(i);
             String v = attr.getValue(i);
             if ("accelerometerEnabled".equals(name)) {
                 appScheme.setAccelerometerEnabled(parseBool(v));
             } else if ("orientation".equals(name)) {
            	 appScheme.setOrientation(Orientation.fromString(v));
             } else if ("touchEnabled".equals(name)) {
                 appScheme.setTouchEnabled(parseBool(v));
             } else if ("width".equals(name)) {
                 appScheme.setWidth(Integer.parseInt(v));
             } else if ("height".equals(name)) {
                 appScheme.setHeight(Integer.parseInt(v));
             } else if ("sample".equals(name)) {
                 globalSampleMode = SampleMode.fromString(v);
             }
         }
         
         //Swap the display size when its orientation differs from the scheme's
         boolean schemeIsLandscape = appScheme.getOrientation() == Orientation.LANDSCAPE;
         boolean deviceIsLandscape = displayWidth > displayHeight;
         if (schemeIsLandscape != deviceIsLandscape) {
        	 int temp = displayHeight;
        	 displayHeight = displayWidth;
        	 displayWidth = temp;
         }
    }

    /**
     * Only the exact string "no" is false, so "false", "0" or an empty value all give true.
     */
    private boolean parseBool(String v) {
        return !"no".equals(v);
    }

    /**
     * Only id is read; without it the resource keeps its default id.
     */
    private void setAttributes(Attributes attr, Resource res) {
         String v = attr.getValue("id");
         if (v != null) {
             res.setId(Integer.parseInt(v));
         }
    }

    /**
     * startElement sets the global sample mode before calling this, so a sample attribute here
     * overrides it for this object only.
     */
    private void setAttributes(Attributes attr, DisplayObject disp) {
        int len = attr.getLength();
        for (int i = 0; i < len; i++) {
            String name = attr.getLocalName(i);
            String v = attr.getValue(i);
            if ("functionHandler".equals(name)) {
                disp.setFunctionHandler(v);
            } else if ("height".equals(name)) {
                disp.setHeight(Float.parseFloat(v));
            } else if ("left".equals(name)) {
                disp.setLeft(Float.parseFloat(v));
            } else if ("top".equals(name)) {
                disp.setTop(Float.parseFloat(v));
            } else if ("type".equals(name)) {
                disp.setType(v);
            } else if ("width".equals(name)) {
                disp.setWidth(Float.parseFloat(v));
            } else if ("id".equals(name)) {
                disp.setId(Integer.parseInt(v));
            } else if ("hidden".equals(name)) {
                disp.setHidden(parseBool(v));
            } else if ("text".equals(name)) {
                disp.setText(v);
            } else if ("textSize".equals(name)) {
                disp.setTextSize(Float.parseFloat(v));
            } else if ("color".equals(name)) {
                // Colors are written without the hash, so "FF8800" becomes "#FF8800" for
                // Color.parseColor, which also accepts eight hex digits with alpha first.
                disp.setColor(Color.parseColor("#"+v));
            } else if ("sample".equals(name)) {
                disp.setSampleMode(SampleMode.fromString(v));
            } else if ("deadzone".equals(name)) {
            	disp.setDeadZone(Float.parseFloat(v));
            } else if ("orientation".equals(name)) {
            	// Only "horizontal" gives LANDSCAPE; any other value, such as "vertical", gives
            	// PORTRAIT.
            	disp.setOrientation(v.equals("horizontal") ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
            } else if ("handleWidth".equals(name)) {
            	disp.setHandleWidth(Float.parseFloat(v));
            } else if ("handleHeight".equals(name)) {
            	disp.setHandleHeight(Float.parseFloat(v));
            } else if ("value".equals(name)) {
            	disp.setValue(Float.parseFloat(v));
            } else if ("sliderId".equals(name)) {
            	disp.setSliderId(Integer.parseInt(v));
            }
        }
    }

    /**
     * Missing attributes default to 0, and a HitRect outside any open DisplayObject is read but
     * discarded.
     */
    private void parseHitRect(Attributes attr) {
        int len = attr.getLength();
        float hitLeft = 0;
        float hitTop = 0;
        float hitWidth = 0;
        float hitHeight = 0;
        for (int i = 0; i < len; i++) {
            String name = attr.getLocalName(i);
            String v = attr.getValue(i);
            if ("height".equals(name)) {
                hitHeight = Float.parseFloat(v);
            } else if ("left".equals(name)) {
                hitLeft = Float.parseFloat(v);
            } else if ("top".equals(name)) {
                hitTop = Float.parseFloat(v);
            } else if ("width".equals(name)) {
                hitWidth = Float.parseFloat(v);
            }
        }
        if (currentDisp != null) {
            currentDisp.setHitRect(hitLeft, hitTop, hitWidth, hitHeight);
        }
    }

    private void setAttributes(Attributes attr, Asset asset) {
        int len = attr.getLength();
        for (int i = 0; i < len; i++) {
            String name = attr.getLocalName(i);
            String v = attr.getValue(i);
            if ("name".equals(name)) {
                asset.setName(v);
            } else if ("resourceRef".equals(name)) {
                asset.setResourceRef(Integer.parseInt(v));
            }
        }
    }

     @Override
     public void characters(char ch[], int start, int length) throws SAXException {
         // SAX may deliver one text node in several chunks, so each chunk is appended. Text
         // outside a data tag, such as whitespace between elements, is ignored.
         if (inData) {
        	 if (outputStream == null)
        		 outputStream = new UnsafeByteArrayOutputStream(65536);
        	 updateProgress();
             outputStream.writeAscii(ch, start, length);
         }
     }

     @Override
     public void endElement(String uri, String localName, String qName) throws SAXException {
         updateProgress();
         if ("Resource".equals(localName)) {
             currentResource = null;
         } else if ("DisplayObject".equals(localName)) {
             currentDisp = null;
         } else if ("data".equals(localName)) {
             // Decoding waits until data closes, when all of its base64 text has been collected.
             parseImageResource();
         }
     }

     private void parseImageResource() {
         // Cleared first so that text after this tag stops being collected, even on the early
         // return below.
         inData = false;
         if (outputStream == null) {
        	 Log.w(TAG, "no image data specified for resource");
        	 return;
         }
         try {
        	 byte[] jpegBytes = outputStream.getBuffer();
        	 // The base64 text is decoded over the same buffer, and only the returned count of
        	 // decoded bytes is used after this.
        	 int jpegLength = Base64.decodeInPlace(jpegBytes, 0, outputStream.size());
        	 
             BitmapFactory.Options options = new BitmapFactory.Options();
             options.inJustDecodeBounds = true;
             
             //Scratch buffer for decoding, reused across images
             if (decodeScratchBuffer == null)
            	 decodeScratchBuffer = new byte[16*1024];
             options.inTempStorage = decodeScratchBuffer;
             
             //Read only the image bounds
             BitmapFactory.decodeByteArray(jpegBytes, 0, jpegLength, options);
             
             //Subsample down towards the display size
             int width = options.outWidth;
             int height = options.outHeight;
             
             int sampleSize = 1;
             // Halves both sides while either half still reaches the display side, so each final
             // side ends below twice its display side. For example, a 4096x2048 image on a
             // 1280x800 display halves once to 2048x1024 because 2048 >= 1280, then stops because
             // 1024 < 1280 and 512 < 800, giving sampleSize 2.
             while (width/2 >= displayWidth || height/2 >= displayHeight) {
            	 width /= 2;
            	 height /= 2;
            	 sampleSize *= 2;
             }
             
             if (sampleSize > 1)
            	 Log.i(TAG, String.format("Downscaling image by %d: from %dx%d to %dx%d", sampleSize, options.outWidth, options.outHeight, width, height));

             //Actually decode the bitmap
             options.inJustDecodeBounds = false;
             options.inSampleSize = sampleSize;
             options.inPurgeable = true;
             options.inInputShareable = true;
             
             Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegLength, options);
             // A null bitmap, for example from undecodable bytes, leaves the resource without an
             // image.
             if (bitmap != null)
            	 currentResource.setImage(bitmap);
         } catch (OutOfMemoryError ex) {
             Log.e(TAG, "out of memory parsing image");
         } catch (IllegalArgumentException ex) {
        	 Log.e(TAG, "error parsing base64", ex);
         }
         
         // Runs after success or after either caught error, so the next data tag starts with an
         // empty buffer.
         outputStream.reset();
     }

     @Override
     public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
         // The root tag must come before the DisplayObjects and data tags for its sample mode and
         // display swap to affect them.
         if ("BMApplicationScheme".equals(localName)) {
             setAttributes(attr, appScheme);
         } else if ("Resource".equals(localName)) {
             Resource res = new Resource();
             setAttributes(attr, res);
             appScheme.addResource(res);
             currentResource = res;
         } else if ("DisplayObject".equals(localName)) {
             DisplayObject disp = new DisplayObject();
             disp.setSampleMode(globalSampleMode);
             setAttributes(attr, disp);
             appScheme.addDisplayObject(disp);
             currentDisp = disp;
         } else if ("Asset".equals(localName)) {
             Asset a = new Asset();
             setAttributes(attr, a);
             // Attaches to the DisplayObject currently open.
             currentDisp.addAsset(a);
         } else if ("data".equals(localName)) {
             // Text is collected from here until the matching data tag closes.
             inData = true;
         } else if ("HitRect".equals(localName)) {
             parseHitRect(attr);
         }
     }
}
