/*
 * Parses control-layout XML on whatever thread calls run and hands the progress and the finished
 * ControlScheme to a ParseDelegate through an Android Handler. The Handler is built in the
 * constructor, so the constructing thread needs a Looper, and every delegate callback runs on that
 * thread. The delegate is held weakly, so after cancel, or once the delegate is collected, queued
 * and later messages are silently dropped.
 */
package com.dradavex.secondscreen.client.controls.parser;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ControlSchemeParseTask implements Runnable {
	private static final int UPDATE_PROGRESS = 1;
	private static final int GOT_CONTROLS = 2;
	
	private final byte[] mLayoutData;
	private final InternalHandler mHandler;
	private final int mWidth;
	private final int mHeight;
	
	public ControlSchemeParseTask(byte[] xmlData, ParseDelegate delegate, int width, int height) {
		mLayoutData = xmlData;
		mHandler = new InternalHandler(delegate);
		mWidth = width;
		mHeight = height;
	}
	
	public void cancel() {
		mHandler.cancel();
	}
	
	@Override
	public void run() {
		ControlSchemeParser parser = new ControlSchemeParser();
		parser.setDisplaySize(mWidth, mHeight);
		parser.setProgressHandler(new ControlSchemeParser.ProgressHandler() {
			@Override
			public void setProgress(int bytes) {
				// The byte count travels in arg1, and each progress callback posts its own
				// message.
				mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, bytes, 0));
			}
		});
		ControlScheme result = parser.parseFromData(mLayoutData);
		if(result != null)
			mHandler.sendMessage(mHandler.obtainMessage(GOT_CONTROLS, 0, 0, result));
	}
	
	private static class InternalHandler extends Handler {
		private final WeakReference<ParseDelegate> mReference;
		
		InternalHandler(ParseDelegate delegate) {
			mReference = new WeakReference<ParseDelegate>(delegate);
		}
		
		public void cancel() {
			mReference.clear();
		}
		
		/**
		 * A null referent means the task was cancelled or the delegate is gone, so the message is
		 * ignored.
		 */
		@Override public void handleMessage(Message msg) {
			ParseDelegate delegate = mReference.get();
			if(delegate == null) {
				return;
			}
			switch(msg.what) {
			case UPDATE_PROGRESS:
				delegate.setParseProgress(msg.arg1);
				break;
				
			case GOT_CONTROLS:
				delegate.handleControlScheme((ControlScheme)msg.obj);
				break;
			}
		}
	}
}
