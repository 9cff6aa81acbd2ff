/*
 * Handles the upload stage of the speed check that DownloadCheckListener starts. It stores the
 * upload bandwidth, passes originalListener to access$200, and reports both stored speeds through
 * getListener(). Any error is sent to originalListener.
 */
package com.veldano.streaming;

class UploadCheckListener implements R5BandwidthDetection.CallbackListener {
    final R5BandwidthDetection detection;

    UploadCheckListener(R5BandwidthDetection detection) {
        this.detection = detection;
    }

    @Override
    public void onFailure(Error error) {
        detection.logError("Error in checkSpeeds upload callback: " + error.getMessage());
        detection.originalListener.onFailure(error);
    }

    @Override
    public void onSuccess(int bandwidth) {
        detection.uploadSpeed = bandwidth;
        detection.logDebug("checkSpeeds finished upload check with bandwidth of " + detection.uploadSpeed + "Kbps");
        detection.logDebug("checkSpeeds resetting mListener to be original");
        R5BandwidthDetection.access$200(detection, detection.originalListener);
        detection.logDebug("checkSpeeds calling onSuccesss (double)");
        // downloadSpeed was stored by the download stage before this stage began, so both values
        // are set here.
        detection.getListener().onSuccess(detection.downloadSpeed, detection.uploadSpeed);
    }

    @Override
    public void onSuccess(int downloadBandwidth, int uploadBandwidth) {
    }
}
