/*
 * Declares a session that holds an SDPTrack and a TrackSink, finds tracks by filter and sends
 * packets with a callback.
 */
package com.veldano.streaming.core;

import callback.StreamCallback;
import java.util.List;

public interface RtpSession {
    SDPTrack getTrack();

    List findTracks(TrackFilter filter);

    void setTrack(SDPTrack track);

    void sendPacket(SerializablePacket packet, StreamCallback callback);

    void setSink(TrackSink sink);

    TrackSink getSink();
}
