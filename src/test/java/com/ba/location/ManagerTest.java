/*
 * Drives the location Manager module and its GpsService under Robolectric, with
 * ShadowGpsLocationManager supplying GPS fixes, status changes and satellite updates. Manager
 * answers through one UniJSCallback and raises global events on its SDK instance. Both are
 * recorded in order, so each test reads answers by their index. Permissions are granted or denied
 * on the shadow application, and a started service is run by hand and listed in ActivityManager.
 * The last two tests cover how start options become a GpsConfig and how that config crosses a
 * Parcel.
 */
package com.ba.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.elnedor.yld.example.ShadowGpsLocationManager;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsLocationManager.class)
public class ManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final ShadowGpsLocationManager gps = Shadow.extract(lm);
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private final List<JSONObject> got = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Kept and one-shot answers land in the same list, so an index counts every answer in arrival
     * order.
     */
    private final UniJSCallback cb = new UniJSCallback() {
        public void invoke(Object data) { got.add((JSONObject) data); }
        public void invokeAndKeepAlive(Object data) { got.add((JSONObject) data); }
    };
    private final Manager m = new Manager();

    {
        m.mUniSDKInstance = new AbsSDKInstance(activity, "1") {
            // Records the event name with the latitude appended, for example baLocationEvent31.0.
            public void fireGlobalEventCallback(String name, Map<String, Object> params) { events.add(name + params.get("latitude")); }
        };
    }

    private JSONObject data(int i) { return got.get(i).getJSONObject("data"); }

    /** start, permissions granted, and the service run as the system runs it. */
    private GpsService started(String options) {
        // Both permissions are granted before start, so start answers at once instead of asking.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        m.start(cb, JSON.parseObject(options));
        return run();
    }

    private GpsService run() {
        // Takes the service intent that start sent and lists its component as running in
        // ActivityManager. It then runs onCreate and onStartCommand on a service built from that
        // intent.
        Intent intent = shadowOf(app).getNextStartedService();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        shadowOf(am).setServices(Collections.singletonList(info));
        return Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void startAnswersAfterTheGrantAndRunsTheConfiguredService() {
        m.start(cb, JSON.parseObject("{\"minTimeMs\":5,\"notificationTitle\":\"T\"}"));
        var request = shadowOf(activity).getLastRequestedPermission();
        // A denial among the results gives no answer yet.
        m.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0});
        assertTrue(got.isEmpty());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        m.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // Once both permissions are granted, start answers with success.
        assertEquals("success", got.get(0).getString("msg"));
        assertEquals("T", shadowOf(run()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // minTimeMs 5 reaches the provider as a 5000 ms interval.
        assertEquals(5000, gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void gpsOffAnswersLocationDisabledAndGoSettingOpensSettings() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, start answers with isLocationEnable false without asking for permissions,
        // and isLocationEnable answers the same; goSetting opens the location source settings.
        m.start(cb, null);
        m.isLocationEnable(cb);
        m.goSetting(cb);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(data(0).getBooleanValue("isLocationEnable") || data(1).getBooleanValue("isLocationEnable"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void stopStopsTheServiceAndIsLocationServiceFollows() {
        started(null);
        // Answers so far run in this order: 0 start, 1 isLocationService, 2 stop, 3
        // isLocationService.
        m.isLocationService(cb);
        m.stop(cb);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // isLocationService follows the ActivityManager list, so emptying that list by hand is
        // what turns the answer false.
        shadowOf(am).setServices(Collections.emptyList());
        m.isLocationService(cb);
        assertTrue(data(1).getBooleanValue("isLocationService"));
        assertFalse(data(3).getBooleanValue("isLocationService"));
    }

    @Test
    public void eachFixReachesSubLocationAndTheGlobalEvent() {
        started(null);
        // subLocation gives its own answer at index 1, so the fix lands at index 2.
        m.subLocation(cb);
        Location fix = new Location("gps");
        fix.setLatitude(31);
        fix.setSpeed(2);
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, data(2).getFloatValue("speed"), 0);
        // One fix gives one global event carrying its latitude.
        assertEquals("[baLocationEvent31.0]", events.toString());
    }

    @Test
    public void aServiceStartedWithGpsOffDeliversFixesOnceGpsIsOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The service is started directly, without Manager.start, while GPS is off.
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        m.subLocation(cb);
        Location fix = new Location("gps");
        fix.setLatitude(31);
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is subLocation's own answer; the fix arrives after GPS was switched on.
        assertEquals(31, data(1).getDoubleValue("latitude"), 0);
    }

    @Test
    public void aClosedPageHearsNoMoreEvents() {
        started(null);
        m.subLocation(cb);
        // After the page is destroyed, a fix adds neither an answer nor an event; the two answers
        // are start's and subLocation's.
        m.onActivityDestroy();
        gps.simulateLocation(new Location("gps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void providerStatusReachesSubLocationStatusWithExtrasMerged() {
        started(null);
        m.subLocationStatus(cb);
        Bundle extras = new Bundle();
        extras.putString("provider", "x");
        gps.simulateStatus(LocationManager.GPS_PROVIDER, 1, extras);
        // The status code and the provider's extras arrive in the same data object.
        assertEquals(1, data(2).getIntValue("status"));
        assertEquals("x", data(2).getString("provider"));
    }

    @Test
    public void subGpsStatusReportsSatellitesWithFinePermissionUntilUnsub() {
        started(null);
        m.subGpsStatus(cb);
        // With fine permission denied, the satellite update adds two answers, the last one
        // carrying event 3.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        gps.simulateSatellites(JSON.parseArray("[{\"prn\":5,\"snr\":30,\"usedInFix\":true}]"));
        assertEquals(4, got.size());
        assertEquals(3, data(3).getIntValue("event"));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        gps.simulateSatellites(JSON.parseArray("[{\"prn\":5,\"snr\":30},{\"prn\":9,\"snr\":12}]"));
        // With fine permission granted again, both satellites are counted.
        assertEquals(2, data(4).getIntValue("satelliteCount"));
        m.unsubGpsStatus(cb);
        gps.simulateSatellites(JSON.parseArray("[]"));
        // There are six answers in all after unsubGpsStatus and a further empty update.
        assertEquals(6, got.size());
    }

    @Test
    public void minTimeIsInSecondsAndABadValueStopsTheLaterKeys() {
        m.start(cb, JSON.parseObject("{\"minTimeMs\":2,\"minDistanceM\":\"far\",\"notificationTitle\":\"T\"}"));
        // minTimeMs is taken in seconds, so 2 becomes 2000.
        assertEquals(2000, m.gpsConfig.minTimeMs);
        // minDistanceM 'far' fails to read, and notificationTitle, which comes after it, keeps its
        // default.
        assertEquals(new GpsConfig().notificationTitle, m.gpsConfig.notificationTitle);
    }

    @Test
    public void gpsConfigSurvivesAParcel() {
        GpsConfig config = new GpsConfig();
        // Every field gets a chosen value, so any field that is not written and read back in the
        // same order changes the JSON.
        config.isNotification = config.notificationClickable = config.speedRequired = config.bearingRequired = config.altitudeRequired = false;
        config.costAllowed = true;
        config.notificationTitle = "T";
        config.notificationContent = "C";
        config.minDistanceM = config.minTimeMs = config.accuracy = 2;
        config.powerRequirement = 3;
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start.
        parcel.setDataPosition(0);
        assertEquals(JSON.toJSONString(config), JSON.toJSONString(GpsConfig.CREATOR.createFromParcel(parcel)));
    }
}
