/*
 * Collects SDP session data (media descriptions, rtpmap, fmtp and bandwidth lines, attributes and
 * metadata) and renders it as SDP text. Callers add parts as they are parsed, then call
 * buildTracks to pair each media description with an SDPTrack carrying its matching rtpmap, fmtp
 * and control value. toString joins buildSessionHeader with buildTrackLines, which reads only the
 * tracks list, so buildTracks must run first for any media lines to appear. allocateDynamicId
 * hands out payload type numbers from 96 to 127.
 */
package com.veldano.streaming.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionDescription {
    public static String AUDIO_TYPE = "audio";
    public static String VIDEO_TYPE = "video";
    /**
     * Optional; when set, buildSessionHeader adds the metadata line along with the t= and
     * a=control lines.
     */
    private Map metadata;
    public String version;
    public String sessionName;
    public String connectionInfo;
    public String bandwidthKbps;
    public Map attributes;
    private List mediaDescriptions;
    private List rtpMaps;
    private List fmtpParams;
    private List bandwidthLines;
    public List tracks;
    /**
     * Next dynamic payload type to hand out, starting at 96.
     */
    private int nextPayloadId;
    /**
     * These flags are set only by addMediaDescription, never cleared, and not updated by
     * setMediaDescriptions.
     */
    private boolean hasVideo;
    private boolean hasAudio;

    public SessionDescription() {
        this.nextPayloadId = 96;
        this.version = "0";
        this.sessionName = "Media Presentation";
        this.connectionInfo = "IN IP4 0.0.0.0";
        this.bandwidthKbps = "256000";
        this.attributes = new HashMap();
        this.mediaDescriptions = new ArrayList();
        this.rtpMaps = new ArrayList();
        this.fmtpParams = new ArrayList();
        this.bandwidthLines = new ArrayList();
        this.tracks = new ArrayList();
    }

    /**
     * Returns 96 on the first call, then 97, and so on up to 127; the next call throws and leaves
     * the counter at 128, so every later call throws as well.
     */
    public int allocateDynamicId() {
        int dynamicId = this.nextPayloadId;
        if (dynamicId == 128) {
            throw new Error("too many dynamic ID requested from the SDP session description object.");
        }

        ++this.nextPayloadId;

        return dynamicId;
    }

    public void addMediaDescription(MediaDescription mediaDescription) {
        if (mediaDescription.mediaType.equals(VIDEO_TYPE)) {
            this.hasVideo = true;
        }

        if (mediaDescription.mediaType.equals(AUDIO_TYPE)) {
            this.hasAudio = true;
        }

        this.mediaDescriptions.add(mediaDescription);
    }

    public void addBandwidthLine(BandwidthLine bandwidthLine) {
        // Every bandwidth line is kept at session level and is also attached to the most recently
        // added media description, if one exists.
        this.bandwidthLines.add(bandwidthLine);
        if (this.mediaDescriptions.size() > 0) {
            ((MediaDescription)this.mediaDescriptions.get(this.mediaDescriptions.size() - 1)).addBandwidthLine(bandwidthLine);
        }

    }

    public void addRtpMap(RtpMap rtpMap) {
        this.rtpMaps.add(rtpMap);
    }

    public void addFmtp(Fmtp fmtp) {
        this.fmtpParams.add(fmtp);
    }

    public void setMediaDescriptions(List mediaDescriptions) {
        this.mediaDescriptions = mediaDescriptions;
    }

    public void setMetadata(Map metadata) {
        this.metadata = metadata;
    }

    /**
     * Builds one SDPTrack for each media description and appends it to tracks; calling this twice
     * adds every track a second time.
     */
    public void buildTracks() {
        Iterator descriptionIterator = this.mediaDescriptions.iterator();

        while(descriptionIterator.hasNext()) {
            MediaDescription description = (MediaDescription)descriptionIterator.next();
            SDPTrack track = new SDPTrack();
            track.setSession(this);
            track.media = description;

            // only the first attribute is checked for a control entry
            Iterator attributeIterator = description.attributes.entrySet().iterator();
            if (attributeIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)attributeIterator.next();
                if (((String)entry.getKey()).equals("control")) {
                    track.controls.add(entry.getValue());
                }
            }

            boolean foundRtpMap = false;
            Iterator iterator = this.rtpMaps.iterator();

            while(iterator.hasNext()) {
                RtpMap rtpMap = (RtpMap)iterator.next();
                // The first rtpmap whose format equals the description's format wins.
                if (rtpMap.format.equals(description.format)) {
                    track.rtpMap = rtpMap;
                    foundRtpMap = true;
                    break;
                }
            }

            RtpMap genericRtpMap = null;
            boolean isMpeg4Generic = false;

            // without a matching rtpmap, fall back to a copy of an MPEG4-GENERIC one
            if (!foundRtpMap) {
                iterator = this.rtpMaps.iterator();

                while(iterator.hasNext()) {
                    RtpMap rtpMap = (RtpMap)iterator.next();
                    if (rtpMap.encodingName.equalsIgnoreCase("MPEG4-GENERIC")) {
                        // A new RtpMap is built from the line, so the mode rename below changes
                        // only this track's copy and not the shared map.
                        genericRtpMap = new RtpMap(rtpMap.getLine());
                        track.rtpMap = genericRtpMap;
                        isMpeg4Generic = true;
                        break;
                    }
                }
            }

            Iterator fmtpIterator = this.fmtpParams.iterator();

            // Every fmtp is scanned without a break, so if several share the format, the last one
            // is kept.
            while(fmtpIterator.hasNext()) {
                Fmtp fmtp = (Fmtp)fmtpIterator.next();
                if (fmtp.format.equals(description.format)) {
                    track.fmtp = fmtp;
                    if (isMpeg4Generic && genericRtpMap != null && fmtp.parameters.containsKey("mode")) {
                        // For a fallback MPEG4-GENERIC map, the fmtp mode parameter replaces the
                        // encoding name; for example mode=AAC-hbr makes the name AAC-hbr.
                        track.rtpMap.encodingName = (String)track.fmtp.parameters.get("mode");
                    }
                }
            }

            // A track without a matching fmtp gets one for its own format; buildTrackLines prints
            // an fmtp only when it has parameters.
            if (track.fmtp == null) {
                track.fmtp = new Fmtp();
                track.fmtp.format = description.format;
            }

            this.tracks.add(track);
        }
    }

    public boolean hasVideo() {
        return this.hasVideo;
    }

    public boolean hasAudio() {
        return this.hasAudio;
    }

    public String buildSessionHeader() {
        String sdp = "";
        // Lines come in the order v, s, c, b; for example the default bandwidth gives b=as:256000.
        sdp = sdp + "v=" + this.version + " \r\n";
        sdp = sdp + "s=" + this.sessionName + " \r\n";
        sdp = sdp + "c=" + this.connectionInfo + "\r\n";
        sdp = sdp + "b=as:" + this.bandwidthKbps + "\r\n";

        Iterator iterator;
        Map.Entry entry;

        // The update clause appends the entry that the body just read, giving one a=key:value line
        // per session attribute.
        for(iterator = this.attributes.entrySet().iterator(); iterator.hasNext(); sdp = sdp + "a=" + entry.getKey().toString() + ":" + entry.getValue().toString() + "\r\n") {
            entry = (Map.Entry)iterator.next();
        }

        // The t=0 0 and a=control:* lines are written only in this branch, after the metadata
        // line; for example a single entry title=x gives a=metadata:title=x; with a trailing
        // semicolon.
        if (this.metadata != null) {
            String metaData = "a=metadata:";

            for(iterator = this.metadata.entrySet().iterator(); iterator.hasNext(); metaData = metaData + entry.getKey().toString() + "=" + entry.getValue().toString() + ";") {
                entry = (Map.Entry)iterator.next();
            }

            metaData = metaData + "\r\n";
            metaData = metaData + "t=0 0\r\n";
            metaData = metaData + "a=control:*\r\n";
            sdp = sdp + metaData;
        }

        return sdp;
    }

    /**
     * For each track that has media, writes the media description's text, then its rtpmap, its
     * fmtp when it has parameters, the media attributes, and finally each control value as an
     * a=control line.
     */
    public String buildTrackLines() {
        String mediaTrackSdp = "";

        SDPTrack track;
        for(Iterator trackIterator = this.tracks.iterator(); trackIterator.hasNext(); ) {
            track = (SDPTrack)trackIterator.next();
            if (track.media != null) {
                mediaTrackSdp = mediaTrackSdp + track.media.toString() + " \r\n";
                if (track.rtpMap != null) {
                    mediaTrackSdp = mediaTrackSdp + track.rtpMap.toString() + " \r\n";
                }

                if (track.fmtp != null && track.fmtp.parameters.size() > 0) {
                    mediaTrackSdp = mediaTrackSdp + track.fmtp.toString() + " \r\n";
                }

                Iterator iterator = track.media.attributes.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    mediaTrackSdp = mediaTrackSdp + "a=" + (String)entry.getKey() + ":" + (String)entry.getValue() + "\r\n";
                }

                // A track whose controls list is null writes no control lines.
                if (track.controls != null) {
                    iterator = track.controls.iterator();

                    while(iterator.hasNext()) {
                        String control = (String)iterator.next();
                        mediaTrackSdp = mediaTrackSdp + "a=control:" + control + "\r\n";
                    }
                }
            }
        }

        return mediaTrackSdp;
    }

    public List getMediaDescriptions() {
        return this.mediaDescriptions;
    }

    public Map getMetadata() {
        return this.metadata;
    }

    @Override
    public String toString() {
        // The session header always comes before the track lines.
        String sdp = this.buildSessionHeader();
        sdp = sdp + this.buildTrackLines();
        return sdp;
    }
}
