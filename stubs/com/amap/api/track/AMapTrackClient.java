/*
 * Each call answers through its listener before it returns. startTrack ties the client to one
 * terminal and track, and startGather then adds each GPS fix to that terminal's shared point list.
 * The queries filter, sort and measure those points by time.
 */
package com.amap.api.track;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.track.query.model.*;

import java.util.*;
import java.util.function.Supplier;

import static com.amap.api.track.query.model.TrackResponse.*;

/**
 * Replaces the AMap track SDK and its cloud service (neither is served): a small working version
 * that keeps services, terminals, tracks and gathered points in memory. A client serves the service
 * it was made for; terminals are numbered 1, 2, ... within a service and tracks 1, 2, ... within a
 * terminal. Every call answers through its listener; until the privacy policy was shown and agreed
 * each answers ERR_PRIVACY. Gathering records the system LocationManager's GPS fixes.
 */
public class AMapTrackClient {
    private static final int TRACK_NOTIFICATION_ID = 0x7ac4;
    private static boolean shown, agreed;
    private static final Map<Long, Map<Long, Terminal>> SERVICES = new HashMap<>();

    /** Gives the custom attributes that each gathered point carries. */
    public interface OnCustomAttributeListener {
        Map<String, String> onTrackAttributeCallback();
    }

    private final long serviceId;
    private final LocationManager locationManager;
    private final NotificationManager notificationManager;
    private final LocationListener fixes = this::record;
    // Both intervals are in seconds: the gather interval is the minTime of the GPS requests.
    private int gatherInterval = 5, packInterval = 30, cacheSize, locationMode, protocolType;
    private long trackId;
    private TrackParam started;
    private Terminal terminal;
    private boolean gathering;
    private OnCustomAttributeListener attributes;

    public AMapTrackClient(Context context, long serviceId) {
        this.serviceId = serviceId;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        shown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        agreed = isAgree;
    }

    /**
     * This stub returns a fixed string, unlike the SDK, which reports its own version.
     */
    public static String getVersion() {
        return "in-memory-1.0";
    }

    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public int getGatherInterval() {
        return gatherInterval;
    }

    public int getPackInterval() {
        return packInterval;
    }

    /**
     * In this stub the cache size, location mode and protocol type are only kept and never read,
     * so setting them changes nothing about gathering or answers.
     */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getTrackId() {
        return trackId;
    }

    public TrackParam getStartedTrack() {
        return started;
    }

    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
        attributes = listener;
    }

    /**
     * In this stub the listener is called on the caller's thread before addTerminal returns,
     * unlike the cloud-backed SDK, whose answers arrive later after a network round trip; the same
     * holds for every query and lifecycle call below.
     */
    public void addTerminal(AddTerminalRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("addTerminal", () -> {
            Map<Long, Terminal> s = service(r.serviceId);
            for (Terminal t : s.values())
                if (t.name.equals(r.terminalName)) throw new Failure(ERR_EXISTS, "terminal " + r.terminalName + " already exists");
            Terminal t = new Terminal(s.size() + 1, r.terminalName);
            s.put(t.id, t);
            return map("terminalId", t.id, "terminalName", t.name);
        }));
    }

    public void queryTerminal(QueryTerminalRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("queryTerminal", () -> {
            for (Terminal t : service(r.serviceId).values())
                if (t.name.equals(r.terminalName)) return map("terminalId", t.id, "terminalName", t.name);
            throw new Failure(ERR_NOT_FOUND, "terminal " + r.terminalName + " does not exist");
        }));
    }

    public void addTrack(AddTrackRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("addTrack", () -> {
            Terminal t = terminal(r.serviceId, r.terminalId, 0);
            t.tracks.add((long) t.tracks.size() + 1);
            return map("trackId", (long) t.tracks.size());
        }));
    }

    public void queryLatestPoint(LatestPointRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("queryLatestPoint", () -> {
            List<Map<String, Object>> p = points(r);
            return map("point", p.isEmpty() ? null : p.get(p.size() - 1));
        }));
    }

    public void queryHistoryTrack(HistoryTrackRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("queryHistoryTrack", () -> {
            List<Map<String, Object>> p = points(r);
            double distance = distance(p);
            if ("desc".equalsIgnoreCase(r.sortDirec)) Collections.reverse(p);
            return map("count", p.size(), "distance", distance, "points", p);
        }));
    }

    public void queryTerminalTrack(QueryTrackRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("queryTerminalTrack", () -> {
            Terminal t = terminal(r.serviceId, r.terminalId, r.trackId);
            List<Long> ids = r.trackId == 0 ? t.tracks : Collections.singletonList(r.trackId);
            int from = Math.min(Math.max(r.page - 1, 0) * r.pageSize, ids.size());
            List<Object> tracks = new ArrayList<>();
            for (long id : ids.subList(from, Math.min(from + r.pageSize, ids.size()))) {
                List<Map<String, Object>> p = points(t, id, r.startTime, r.endTime);
                tracks.add(map("trackId", id, "count", p.size(), "distance", distance(p), "points", p));
            }
            return map("count", ids.size(), "tracks", tracks);
        }));
    }

    public void queryDistance(DistanceRequest r, OnTrackListener l) {
        l.onQueryCallback(answer("queryDistance", () -> map("distance", distance(points(r)))));
    }

    public void startTrack(TrackParam p, OnTrackLifecycleListener l) {
        l.onLifecycleCallback(answer("startTrack", () -> {
            if (started != null) throw new Failure(ERR_STATE, "track service already started");
            terminal = terminal(p.serviceId, p.terminalId, p.trackId);
            started = p;
            trackId = p.trackId;
            if (p.notification != null) notificationManager.notify(TRACK_NOTIFICATION_ID, p.notification);
            return null;
        }));
    }

    public void stopTrack(TrackParam p, OnTrackLifecycleListener l) {
        l.onLifecycleCallback(answer("stopTrack", () -> {
            if (started == null || started.serviceId != p.serviceId || started.terminalId != p.terminalId)
                throw new Failure(ERR_STATE, "track service not started");
            if (gathering) stopGather(l);
            started = null;
            notificationManager.cancel(TRACK_NOTIFICATION_ID);
            return null;
        }));
    }

    public void startGather(OnTrackLifecycleListener l) {
        l.onLifecycleCallback(answer("startGather", () -> {
            if (started == null || gathering) throw new Failure(ERR_STATE, gathering ? "already gathering" : "track service not started");
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherInterval * 1000L, 0f, fixes, Looper.getMainLooper());
            } catch (SecurityException e) {
                throw new Failure(ERR_PERMISSION, e.getMessage());
            }
            gathering = true;
            return null;
        }));
    }

    public void stopGather(OnTrackLifecycleListener l) {
        l.onLifecycleCallback(answer("stopGather", () -> {
            if (!gathering) throw new Failure(ERR_STATE, "not gathering");
            locationManager.removeUpdates(fixes);
            gathering = false;
            return null;
        }));
    }

    private void record(Location location) {
        Map<String, String> props = attributes == null ? null : attributes.onTrackAttributeCallback();
        terminal.points.add(map("trackId", trackId, "time", location.getTime(), "lat", location.getLatitude(),
                "lng", location.getLongitude(), "speed", location.getSpeed(), "accuracy", location.getAccuracy(), "props", props == null ? null : new HashMap<>(props)));
    }

    private TrackResponse answer(String call, Supplier<Object> work) {
        try {
            if (!(shown && agreed)) throw new Failure(ERR_PRIVACY, "privacy policy not shown and agreed");
            return new TrackResponse(call, OK, "success", work.get());
        } catch (Failure f) {
            return new TrackResponse(call, f.code, f.getMessage(), null);
        }
    }

    private Map<Long, Terminal> service(long id) {
        if (id != serviceId) throw new Failure(ERR_NOT_FOUND, "unknown service " + id);
        return SERVICES.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private Terminal terminal(long serviceId, long terminalId, long trackId) {
        Terminal t = service(serviceId).get(terminalId);
        if (t == null) throw new Failure(ERR_NOT_FOUND, "unknown terminal " + terminalId);
        if (trackId != 0 && !t.tracks.contains(trackId)) throw new Failure(ERR_NOT_FOUND, "unknown track " + trackId);
        return t;
    }

    private List<Map<String, Object>> points(TrackRequest r) {
        return points(terminal(r.serviceId, r.terminalId, r.trackId), r.trackId, r.startTime, r.endTime);
    }

    /** The terminal's points of one track (any for 0) from start to end, oldest first. */
    private static List<Map<String, Object>> points(Terminal t, long trackId, long start, long end) {
        List<Map<String, Object>> p = new ArrayList<>();
        for (Map<String, Object> q : t.points)
            if ((trackId == 0 || (long) q.get("trackId") == trackId) && (long) q.get("time") >= start && (long) q.get("time") <= end) p.add(q);
        p.sort(Comparator.comparingLong(q -> (long) q.get("time")));
        return p;
    }

    private static double distance(List<Map<String, Object>> p) {
        double sum = 0;
        float[] d = new float[1];
        for (int i = 1; i < p.size(); i++) {
            Map<String, Object> a = p.get(i - 1), b = p.get(i);
            Location.distanceBetween((double) a.get("lat"), (double) a.get("lng"), (double) b.get("lat"), (double) b.get("lng"), d);
            sum += d[0];
        }
        return sum;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Terminal {
        final long id;
        final String name;
        final List<Long> tracks = new ArrayList<>();
        final List<Map<String, Object>> points = new ArrayList<>();

        Terminal(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
