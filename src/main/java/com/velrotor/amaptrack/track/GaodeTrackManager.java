/*
 * Keeps a single process-wide AMapTrackClient. initTrack first stops any previous client's started
 * track, then builds a new client and applies the options present. The same object supplies the
 * client's custom attributes from the map last set, and it routes query and lifecycle answers
 * alike to the stored callback. getMapTrackClient is null until initTrack runs and again after
 * unInitTrack.
 */
package com.velrotor.amaptrack.track;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.TrackResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Map;

/**
 * Holds the one AMapTrackClient and is the listener of every track call: each answer reaches the
 * setOnTrackListener callback as {"call", "code", "message", "data"}.
 */
public class GaodeTrackManager implements OnTrackListener, OnTrackLifecycleListener, AMapTrackClient.OnCustomAttributeListener {
    private static final GaodeTrackManager INSTANCE = new GaodeTrackManager();
    private AMapTrackClient client;
    private UniJSCallback callback;
    private Map<String, String> customAttributes;

    public static GaodeTrackManager getInstance() {
        return INSTANCE;
    }

    /**
     * serviceId is only given to the client, which serves that service. Options are applied when
     * present; an interval that is absent keeps the client's current value.
     */
    public void initTrack(long serviceId, Context context, JSONObject options) {
        // Any earlier client's started track is stopped before the reference is replaced, so
        // stopping it reports through this listener.
        unInitTrack();
        client = new AMapTrackClient(context, serviceId);
        // Registered before the options are applied, so the client asks this object for the
        // attributes last given to setCustomAttribute.
        client.setOnCustomAttributeListener(this);
        if (options == null) {
            return;
        }
        if (options.containsKey("gatherInterval") || options.containsKey("packInterval")) {
            // Either interval alone is enough: {"packInterval": 30} keeps the client's gather
            // interval and sets the pack interval to 30.
            client.setInterval(option(options, "gatherInterval", client.getGatherInterval()), option(options, "packInterval", client.getPackInterval()));
        }
        if (options.containsKey("cacheSize")) {
            client.setCacheSize(options.getIntValue("cacheSize"));
        }
        if (options.containsKey("locationMode")) {
            client.setLocationMode(options.getIntValue("locationMode"));
        }
        if (options.containsKey("protocolType")) {
            client.setProtocolType(options.getIntValue("protocolType"));
        }
    }

    /** Stops the track service (and gathering) when it runs, then drops the client. */
    public void unInitTrack() {
        if (client != null && client.getStartedTrack() != null) {
            client.stopTrack(client.getStartedTrack(), this);
        }
        // The client is dropped whether or not a track was running.
        client = null;
    }

    public void setCustomAttribute(Map<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public AMapTrackClient getMapTrackClient() {
        return client;
    }

    public void setOnTrackListener(UniJSCallback callback) {
        this.callback = callback;
    }

    @Override
    public Map<String, String> onTrackAttributeCallback() {
        return customAttributes;
    }

    /**
     * Reads an int option, falling back to the given current value when the key is absent.
     */
    private static int option(JSONObject options, String name, int current) {
        return options.containsKey(name) ? options.getIntValue(name) : current;
    }

    @Override
    public void onQueryCallback(TrackResponse response) {
        // Query answers take the lifecycle path, so both arrive in the same JSON shape.
        onLifecycleCallback(response);
    }

    @Override
    public void onLifecycleCallback(TrackResponse response) {
        // Answers that arrive before setOnTrackListener has been called are dropped.
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("call", response.call);
        result.put("code", response.errorCode);
        result.put("message", response.errorMsg);
        result.put("data", response.data);
        // Keeping the callback alive lets later answers reach it too.
        callback.invokeAndKeepAlive(result);
    }
}
