/*
 * Computes the MD5, SHA-1 and SHA-256 of a file in one pass as lowercase hex strings. It also
 * checks whether Wi-Fi or mobile data is connected or connecting.
 */
package com.engine.droid.scanner.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.engine.droid.scanner.entities.MessageDigestHelper;
import com.engine.droid.scanner.interfaces.IResultsMalwareScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * Reads the file once, feeding every chunk to all three digests. If an algorithm is
	 * unavailable, or the file cannot be opened or read to its end, the helper comes back without
	 * results.
	 */
	public static MessageDigestHelper getApkDigestInfo(File file) {
		MessageDigestHelper helper = new MessageDigestHelper();
		try {

			MessageDigest md5Digester = MessageDigest.getInstance("MD5");
			MessageDigest sha1Digester = MessageDigest.getInstance("SHA-1");
			MessageDigest sha256Digester = MessageDigest.getInstance("SHA-256");

			// Try-with-resources closes the stream on both the success and the failure path.
			try (InputStream fInputStream = new FileInputStream(file)) {

				// Reads 1 KB at a time; the last chunk may be shorter, so only the bytes actually
				// read are fed to the digests.
				byte[] buffer = new byte[1024];
				int read = 0;
				// If opening or reading fails, no digest is kept: hashes of a part or of empty
				// input would pass for the file's own.
				while ((read = fInputStream.read(buffer)) != -1) {
					md5Digester.update(buffer, 0, read);
					sha1Digester.update(buffer, 0, read);
					sha256Digester.update(buffer, 0, read);
				}

			} catch (IOException e) {
				e.printStackTrace();
				return helper;
			} catch (Exception e) {
				e.printStackTrace();
				return helper;
			}

			// Reached only after the whole file was read; digest() finishes each hash.
			byte[] md5sum = md5Digester.digest();
			helper.set_md5Result(toHex(md5sum));
			byte[] sha1sum = sha1Digester.digest();
			helper.set_sha1Result((toHex(sha1sum)));
			byte[] sha256sum = sha256Digester.digest();
			helper.set_sha256Result((toHex(sha256sum)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return helper;
	}
	
	/**
	 * Same single pass as the File overload, but the file is opened by path. A missing file or a
	 * read error returns the helper with all three results unset, which PackageHelper treats as an
	 * unhashable file.
	 */
	public static MessageDigestHelper getApkDigestInfo(String pathFile) {
		MessageDigestHelper helper = new MessageDigestHelper();
		try {

			MessageDigest md5Digester = MessageDigest.getInstance("MD5");
			MessageDigest sha1Digester = MessageDigest.getInstance("SHA-1");
			MessageDigest sha256Digester = MessageDigest.getInstance("SHA-256");

			try (InputStream fInputStream = new FileInputStream(pathFile)) {

				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = fInputStream.read(buffer)) != -1) {
					md5Digester.update(buffer, 0, read);
					sha1Digester.update(buffer, 0, read);
					sha256Digester.update(buffer, 0, read);
				}

			} catch (IOException e) {
				e.printStackTrace();
				return helper;
			} catch (Exception e) {
				e.printStackTrace();
				return helper;
			}

			byte[] md5sum = md5Digester.digest();
			helper.set_md5Result(toHex(md5sum));
			byte[] sha1sum = sha1Digester.digest();
			helper.set_sha1Result((toHex(sha1sum)));
			byte[] sha256sum = sha256Digester.digest();
			helper.set_sha256Result((toHex(sha256sum)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return helper;
	}

	/**
	 * Two lowercase hex digits per byte, so MD5's 16 bytes give 32 characters and SHA-256's 32
	 * bytes give 64; a negative byte such as -1 prints as "ff".
	 */
	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i]));
		}
		return sb.toString();
	}

	public static void sendFinishedStatus(IResultsMalwareScanner resultMalwareInterface, int scanStatus) {
	}
	
	/**
	 * Checks only Wi-Fi and mobile, returning true as soon as either is connected or connecting.
	 */
	public static boolean isPhoneConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a network type the device does not support yields no info
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnectedOrConnecting())
			return true;
		// Reached only when Wi-Fi is absent or down.
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isConnectedOrConnecting();
	}

}
