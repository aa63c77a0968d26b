package com.amap.api.track;

import android.app.Notification;

/** Part of the in-memory replacement of the AMap track SDK (see AMapTrackClient): the service, terminal and track to run. */
public class TrackParam {
    public final long serviceId, terminalId;
    long trackId;
    Notification notification;

    public TrackParam(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    /** Shown while the track service runs. */
    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
