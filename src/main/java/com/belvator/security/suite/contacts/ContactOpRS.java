package com.belvator.security.suite.contacts;

/**
 * Outcome of a contacts backup file: status 1 the zip is ready, 0 the zip failed, -1 no contacts,
 * -2 the contacts could not be read or written; with the zip's file name and path when ready.
 */
public class ContactOpRS {
    private final Integer status;
    private final String uploadFileName;
    private final String zipFilePath;

    public ContactOpRS(Integer status, String uploadFileName, String zipFilePath) {
        this.status = status;
        this.uploadFileName = uploadFileName;
        this.zipFilePath = zipFilePath;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }
}
