/*
 * Uploads a photo file to the server. The picture is decoded at a reduced size, the same file is
 * rewritten in place as a JPEG at quality 90, and it is sent as a multipart request with the
 * package id and file name to the file upload endpoint. The local file is then deleted. The decode
 * size comes from calculateInSampleSize, doubled before the second decode. doUploadFileRequest
 * returns an empty string when the request fails, and that text is still wrapped in a
 * ResponseObject with code 1.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class UploadPhotoTakingHandler extends GatewayHandler {
    private static UploadPhotoTakingHandler instance;

    private UploadPhotoTakingHandler() {
        // Exists only to defeat instantiation.
    }

    public static UploadPhotoTakingHandler getInstance() {
        if (instance == null) {
            instance = new UploadPhotoTakingHandler();
        }
        return instance;
    }

    /*
    param[0]: package id
    param[1]: path to the taken photo
     */
    @Override
    public ResponseObject perform(String... param) {
        // Exactly two arguments are required; any other count returns null before any file access.
        if (param.length != 2)
            return null;

        String fileUrl = param[1];
        String fileName;
        File file = new File(fileUrl);

        // A path that does not exist, or that names a directory, returns null before anything is
        // read or written.
        if (!file.isFile()) return null;

        fileName = file.getName();
        Hashtable<String, String> hash = new Hashtable<>();
        hash.put("pid", param[0]);
        hash.put("file_type", "photo");
        hash.put("file_name", fileName);

        // Opening the FileOutputStream truncates the original, so the file on disk is replaced by
        // the downscaled JPEG before the upload reads it. Any exception in this block is only
        // printed, and the upload still goes ahead.
        Bitmap bitmap = processTakenPicture(fileUrl);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The file is removed after the request whether the upload succeeded or not.
        String response = doUploadFileRequest(Configuration.SERVER_URL.concat("/files/upload"), hash, fileUrl);
        if (file.exists()) {
            file.delete();
        }

        return new ResponseObject(response, 1);
    }

    @Override
    public ResponseObject perform(Context cnt, String... param) {
        return null;
    }

    private Bitmap processTakenPicture(String url) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight without
        // allocating pixels, so the scale can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        int sampleSize = calculateInSampleSize(options, 480, 600);
        options.inJustDecodeBounds = false;
        // The factor is doubled. For example, a 1920x2560 portrait gives round(1920/480) = 4, so
        // inSampleSize is 8 and the decoded bitmap is about 240x320.
        options.inSampleSize = sampleSize * 2;
        options.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(url, options);

        return bitmap;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only images wider than 480 or taller than 600 are scaled. The ratio uses the shorter
        // side: height against reqHeight for landscape, width against reqWidth otherwise. A
        // 3000x2000 image gives round(2000/600) = 3. A very thin image can round to 0, which the
        // decoder treats as 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        return inSampleSize;
    }

    /**
     * Method to perform upload file request
     * @return server response, or an empty string on failure
     */
    protected String doUploadFileRequest(String urlRequest, Hashtable<String, String> content, String filePath) {
        // Every table entry becomes a form field, in enumeration order. The "file" part is added
        // only when the path is non-empty and the file exists. Any exception is printed and turned
        // into an empty-string result.
        try {
            MultipartUtility multipart = new MultipartUtility(urlRequest, "UTF-8");

            for (Enumeration<String> e = content.keys(); e.hasMoreElements();) {
                String key = e.nextElement();
                multipart.addFormField(key, content.get(key));
            }

            if (!TextUtils.isEmpty(filePath)) {
                File fileUpload = new File(filePath);
                if (fileUpload.exists()) {
                    multipart.addFilePart("file", fileUpload);
                }
            }

            return multipart.finish();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
