/*
 * Uploads files as multipart form posts. uploadContacts assembles the form fields and hands them,
 * with a file path, to postMultipart. postMultipart logs the request, writes every field and the
 * optional file into a MultipartForm, and executes it. The reply is wrapped in an ApiResponse with
 * a fixed status of 200. Any exception yields an empty response with status -1 instead of
 * propagating.
 */
package app.code;

import android.text.TextUtils;

import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import network.ApiResponse;

public class FileUploadApi extends ApiBase {

    private static FileUploadApi instance = null;
    private final Logger log = Logger.create("(MSS)" + FileUploadApi.class.getSimpleName());

    private FileUploadApi() {
    }

    public static FileUploadApi getInstance() {
        if (instance == null) {
            instance = new FileUploadApi();
        }
        return instance;
    }

    ApiResponse postMultipart(String url, Hashtable<String, String> p, String filePath) {

        log.write("URL :" + url + System.getProperty("line.separator"));

        for (String str : p.keySet()) {
            log.write("key :" + str + " value : " + p.get(str));
        }

        String response = "";

        try {
            MultipartForm multipart = new MultipartForm(url, "UTF-8");
            Enumeration<String> keys = p.keys();
            String key;

            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                multipart.addField(key, p.get(key));
            }

            // The file part is added only when a path is given and the file exists. Otherwise the
            // form is sent with its fields alone.
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                if (f.exists()) {
                    multipart.addFile("file", f);
                }
            }

            response = multipart.execute();

            log.write("response : " + response);

            return new ApiResponse(response, 200);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse("", -1);
    }

    // Upload contacts
    public ApiResponse uploadContacts(String... args) {
        // Needs exactly three args: pid, file name and local file path. Any other count returns
        // null without uploading.
        if (args.length != 3) return null;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pid", args[0]);
        params.put("file_type", "contacts");
        params.put("file_name", args[1]);
        return postMultipart("https://api.example".concat("/files/upload"), params, args[2].toString());
    }

}
