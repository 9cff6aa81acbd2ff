/*
 * Uploads a contacts backup file as a multipart request: perform(String...) builds form fields for
 * pid, file type and file name, then doUploadFileRequest logs them, writes each as a form field
 * through MultipartUtility, attaches the file when the path names an existing file, and wraps the
 * reply text in a ResponseObject. Any exception yields a ResponseObject with an empty body and
 * code -1 instead of propagating.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Is contacts Backup Rest Hit
 */
public class ContactsBackupHandler extends GatewayHandler {

    private static ContactsBackupHandler instance = null;
    private final Logger logger = Logger.withTag("(MSS)" + ContactsBackupHandler.class.getSimpleName());

    public static ContactsBackupHandler getInstance() {
        if (instance == null) {
            instance = new ContactsBackupHandler();
        }
        return instance;
    }

    private ContactsBackupHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // Params must be pid, file name, then local file path; any other count returns null.
        if (params.length != 3) {
            return null;
        }

        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("pid", params[0]);
        arguments.put("file_type", "contacts");
        arguments.put("file_name", params[1]);
        final String urlfinal = Configuration.SERVER_URL + "/files/upload";

        // params[2] is already a String, so toString only returns it.
        return doUploadFileRequest(urlfinal, arguments, params[2].toString());
    }

    ResponseObject doUploadFileRequest(String url, Hashtable<String, String> arguments, String filePath) {
        logger.log("URL :" + url + System.getProperty("line.separator"));
        for (String key : arguments.keySet()) {
            logger.log("key :" + key + " value : " + arguments.get(key));
        }
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
            Enumeration<String> keys = arguments.keys();
            String key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                multipart.addFormField(key, arguments.get(key));
            }
            // An empty path or a missing file is not an error: the request still goes out with
            // only the form fields.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    multipart.addFilePart("file", file);
                }
            }

            String response = multipart.finish();
            logger.log("response : " + response);
            // Code 200 is set whenever finish returns without throwing; it is not read from the
            // HTTP reply.
            return new ResponseObject(response, 200);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ResponseObject("", -1);
    }


    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
