package app.elnedor.yld.example;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * LocationManager as a device running an app of targetSdkVersion 30 has it: GpsStatus listeners are
 * kept and hear the GPS events and satellite status the host reports, getGpsStatus returns those
 * satellites, and provider status changes reach onStatusChanged as before Android 10.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> gpsStatusListeners = new CopyOnWriteArraySet<>();
    private GnssStatus satellites = new GnssStatus.Builder().build();
    private long startedAt = -1;
    private int timeToFirstFix;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(satellites, timeToFirstFix);
    }

    /** onStatusChanged(provider, status, extras) on each listener of the provider's location updates. */
    public void simulateStatus(String provider, int status, Bundle extras) {
        for (LocationListener listener : getLocationUpdateListeners(provider)) {
            listener.onStatusChanged(provider, status, extras);
        }
    }

    /**
     * GPS satellites seen now, each {prn, snr, elevation, azimuth, usedInFix, hasEphemeris, hasAlmanac}:
     * the first report starts the GPS (GPS_EVENT_STARTED), the first with a satellite used in a fix
     * gives GPS_EVENT_FIRST_FIX, and every one GPS_EVENT_SATELLITE_STATUS.
     */
    public void simulateSatellites(JSONArray list) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        boolean fix = false;
        for (int i = 0; i < list.size(); i++) {
            JSONObject s = list.getJSONObject(i);
            fix |= s.getBooleanValue("usedInFix");
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, s.getIntValue("prn"), s.getFloatValue("snr"),
                    s.getFloatValue("elevation"), s.getFloatValue("azimuth"), s.getBooleanValue("hasEphemeris"),
                    s.getBooleanValue("hasAlmanac"), s.getBooleanValue("usedInFix"), false, 0, false, 0);
        }
        satellites = builder.build();
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
            report(GpsStatus.GPS_EVENT_STARTED);
        }
        if (fix && timeToFirstFix == 0) {
            timeToFirstFix = (int) Math.max(1, SystemClock.elapsedRealtime() - startedAt);
            report(GpsStatus.GPS_EVENT_FIRST_FIX);
        }
        report(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    private void report(int event) {
        for (GpsStatus.Listener listener : gpsStatusListeners) {
            listener.onGpsStatusChanged(event);
        }
    }
}
