/*
 * Handles the download stage of a two-step speed check on an R5BandwidthDetection. On success it
 * stores the download bandwidth, passes the detection's uploadListener to access$200 and then
 * starts checkUploadSpeed with the same url and payload size. A failure reported here goes
 * straight to originalListener. The two-argument onSuccess does nothing.
 */
package com.veldano.streaming;

class DownloadCheckListener implements R5BandwidthDetection.CallbackListener {
    final R5BandwidthDetection detection;
    final String url;
    final double payloadSize;

    DownloadCheckListener(R5BandwidthDetection detection, String url, double payloadSize) {
        this.detection = detection;
        this.url = url;
        this.payloadSize = payloadSize;
    }

    @Override
    public void onFailure(Error error) {
        detection.logError("Error in checkSpeeds download callback: " + error.getMessage());
        detection.originalListener.onFailure(error);
    }

    @Override
    public void onSuccess(int bandwidth) {
        detection.downloadSpeed = bandwidth;
        detection.logDebug("checkSpeeds finished download check with bandwidth of " + detection.downloadSpeed + "Kbps");
        detection.logDebug("checkSpeeds setting mListener to be uploadListener");
        R5BandwidthDetection.access$200(detection, detection.uploadListener);
        try {
            detection.logDebug("checkSpeeds starting checkUploadSpeed");
            detection.checkUploadSpeed(this.url, this.payloadSize);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            detection.originalListener.onFailure(new Error(exception));
        }
    }

    @Override
    public void onSuccess(int downloadBandwidth, int uploadBandwidth) {
    }
}
