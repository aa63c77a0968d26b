/*
 * Runs GaodeTrackModule against the AMapTrackClient under Robolectric, covering privacy consent
 * and init, terminals, tracks, gathering, and the history and distance queries. Every module call
 * answers through the track listener with a call name, a code and a data object, and the tests
 * read only the latest answer. Fixes are fed through the shadow LocationManager after the system
 * clock moves on one second. Each point therefore carries the time set on it and a later elapsed
 * time. Codes such as OK, ERR_STATE and ERR_NOT_FOUND come from TrackResponse.
 */
package com.velrotor.amaptrack.track;

import static android.os.Looper.getMainLooper;
import static com.amap.api.track.query.model.TrackResponse.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.AMapTrackClient;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GaodeTrackTest {
    /**
     * Static, so each test inits with a new service id, counting up across the run.
     */
    private static long lastService;
    private final List<JSONObject> answers = new ArrayList<>();
    private final GaodeTrackModule module = new GaodeTrackModule();
    private final Context app = RuntimeEnvironment.getApplication();
    private long service;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        module.mUniSDKInstance = new AbsSDKInstance(app, "1") {
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {}
        };
        // Only kept answers are recorded; one-shot invoke calls are ignored.
        module.setOnTrackListener(new UniJSCallback() {
            public void invoke(Object data) {}

            public void invokeAndKeepAlive(Object data) {
                answers.add((JSONObject) data);
            }
        });
        // Privacy must be shown and agreed before init; once agreement is withdrawn, calls answer
        // ERR_PRIVACY.
        module.updatePrivacyShow(true, true);
        module.updatePrivacyAgree(true);
        module.init(service = ++lastService);
    }

    private JSONObject last(String call, int code) {
        JSONObject answer = answers.get(answers.size() - 1);
        assertEquals(call, answer.getString("call"));
        // The answer's message is used as the assertion text, so a wrong code shows why.
        assertEquals(answer.getString("message"), code, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    /** Terminal 1 with track 1, track service started, gathering every second. */
    private void gather() {
        module.addTerminal(service, "car");
        module.addTrack(service, 1);
        module.startTrack(service, 1, 1);
        module.setInterval(1, 10);
        module.startGather();
        last("startGather", OK);
    }

    private void fix(double lat, long time) {
        // Moves the clock one second so each fix is newer than the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(120);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the main looper so the location listeners receive the fix.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void privacyInitAndUnInit() {
        module.updatePrivacyAgree(false);
        module.addTerminal(service, "car");
        last("addTerminal", ERR_PRIVACY);
        module.updatePrivacyAgree(true);

        JSONObject options = new JSONObject();
        options.put("gatherInterval", 2);
        module.initTrack(service, options);
        AMapTrackClient client = GaodeTrackManager.getInstance().getMapTrackClient();
        assertEquals(2, client.getGatherInterval());
        // Only gatherInterval was given, so the pack interval stays at 30.
        assertEquals(30, client.getPackInterval());

        gather();
        module.unInitTrack();
        // unInitTrack stops the running track first and then drops the client.
        last("stopTrack", OK);
        assertNull(GaodeTrackManager.getInstance().getMapTrackClient());
    }

    @Test
    public void terminalsAndTracks() {
        module.addTerminal(service, "car");
        // Terminal ids are handed out from 1 in the order terminals are added.
        assertEquals(1, last("addTerminal", OK).getIntValue("terminalId"));
        module.addTerminal(service, "bus");
        module.queryTerminal(service, "bus");
        assertEquals(2, last("queryTerminal", OK).getIntValue("terminalId"));
        module.addTrack(service, 2);
        module.addTrack(service, 2);
        // Adding a second track to terminal 2 answers trackId 2.
        assertEquals(2, last("addTrack", OK).getIntValue("trackId"));

        module.addTerminal(service, "car");
        // A duplicate name is refused, and an unknown name or terminal is reported as not found.
        last("addTerminal", ERR_EXISTS);
        module.queryTerminal(service, "van");
        last("queryTerminal", ERR_NOT_FOUND);
        module.addTrack(service, 3);
        last("addTrack", ERR_NOT_FOUND);
    }

    @Test
    public void serviceAndGathering() {
        module.addTerminal(service, "car");
        module.startGather();
        // Gathering needs a started track, starting needs an added track, and stopping needs a
        // started one.
        last("startGather", ERR_STATE);
        module.startTrack(service, 1, 1);
        last("startTrack", ERR_NOT_FOUND);
        module.stopTrack(service, 1, 0);
        last("stopTrack", ERR_STATE);

        // Because it is set before gathering, the attribute comes back in the props of the stored
        // points.
        GaodeTrackManager.getInstance().setCustomAttribute(Collections.singletonMap("driver", "li"));
        gather();
        module.startTrack(service, 1, 1);
        // A running track cannot be started twice.
        last("startTrack", ERR_STATE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("yld", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PandoraEntryActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        fix(30, 10_000);
        fix(30.001, 11_000);
        module.stopTrack(service, 1, 1);
        // Stopping with a last argument of 1 also stops gathering, so stopGather answers just
        // before stopTrack.
        assertEquals("stopGather", answers.get(answers.size() - 2).getString("call"));
        last("stopTrack", OK);
        assertEquals(0, shadowOf(notifications).size());
        // This fix comes after the stop and is not stored, so history holds two points.
        fix(30.002, 12_000);

        module.queryHistoryTrack(service, 1, 0, Long.MAX_VALUE, 0, 0, 0, 0, 0, 0, "asc");
        JSONObject data = last("queryHistoryTrack", OK);
        assertEquals(2, data.getIntValue("count"));
        assertEquals("li", data.getJSONArray("points").getJSONObject(1).getJSONObject("props").getString("driver"));
        assertEquals(1, module.getTrackId());
    }

    @Test
    public void queries() {
        gather();
        fix(30, 10_000);
        fix(30.001, 11_000);
        module.addTrack(service, 1);
        module.setTrackId(2);
        // The third fix goes to track 2 after setTrackId.
        fix(30.003, 12_000);

        module.queryLatestPoint(service, 1, 11_500, 0, "gps");
        // The latest point before 11500 is the 11000 fix.
        assertEquals(11_000, last("queryLatestPoint", OK).getJSONObject("point").getLongValue("time"));
        module.queryHistoryTrack(service, 1, 10_500, 12_000, 0, 0, 0, 0, 0, 0, "desc");
        JSONObject data = last("queryHistoryTrack", OK);
        assertEquals(2, data.getIntValue("count"));
        assertEquals(12_000, data.getJSONArray("points").getJSONObject(0).getLongValue("time"));
        // Points 30.001 and 30.003 are 0.002 degrees of latitude apart, about 0.002 x 111 km = 222
        // m.
        assertEquals(221.7, data.getDoubleValue("distance"), 1);

        module.queryTerminalTrack(service, 1, 0, Long.MAX_VALUE, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0);
        data = last("queryTerminalTrack", OK);
        assertEquals(2, data.getIntValue("count"));
        // Track 2 is listed first here.
        assertEquals(2, data.getJSONArray("tracks").getJSONObject(0).getIntValue("trackId"));
        module.queryTerminalTrack(service, 1, 0, 10_500, 1, 5, 1, 0, 0, 0, 0, 0, 0, 0);
        // Up to 10500 only the 10000 fix is in range, so the track holds one point.
        assertEquals(1, last("queryTerminalTrack", OK).getJSONArray("tracks").getJSONObject(0).getIntValue("count"));

        module.queryDistance(service, 1, 0, Long.MAX_VALUE, 0, 0, 0, 0);
        // All three fixes span 0.003 degrees of latitude, about 333 m.
        assertEquals(332.6, last("queryDistance", OK).getDoubleValue("distance"), 1);
    }
}
