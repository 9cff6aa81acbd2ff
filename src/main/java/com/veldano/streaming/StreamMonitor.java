/*
 * Runs a loop that, while stream is flagged in use, stops target once SDK validation has failed
 * and pushes stream metadata to target whenever the network is ready.
 */
package com.veldano.streaming;

class StreamMonitor implements Runnable {
    final R5Stream stream;
    final R5Stream target;

    StreamMonitor(R5Stream stream, R5Stream target) {
        this.stream = stream;
        this.target = target;
    }

    // Polls every two seconds while the stream is in use.
    @Override
    public void run() {
        while (true) {
            if (!this.stream._streamInUse) {
                return;
            }
            if (this.stream.sdkValidationFailed) {
                this.target.stop();
                // Clearing the flag makes the next pass return, which ends the thread.
                this.stream._streamInUse = false;
            }
            if (this.stream._networkIsReady) {
                this.target.updateStreamMeta();
            }
            try {
                Thread.sleep(2000L);
            }
            catch (Exception ignored) {
            }
        }
    }
}
