/*
 * Exposes location functions to JavaScript as a uni-app module. start builds a GpsConfig from the
 * options and launches GpsService once the GPS provider is on and permission is granted; stop
 * halts it, and the query methods report provider and service state. Location, provider-status and
 * GPS-status updates arrive over RxBus as RxEvent objects with codes 100, 103 and 102. They are
 * turned into JSON on whichever callbacks the subscribe methods stored. The static notifyLocation
 * sends each fix as the global event "baLocationEvent" through the SDK instance that start saved,
 * and every callback result has ok, msg and an optional data object.
 */
package com.ba.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.ba.location.rxbus.RxBus;
import com.ba.location.rxbus.RxEvent;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Manager extends UniModule {

    /**
     * Set by subGpsStatus and also by unsubGpsStatus; code 102 events are delivered here whenever
     * it is non-null.
     */
    UniJSCallback gpsStatusCallback;
    /**
     * Set by subLocationStatus; code 103 events are delivered here whenever it is non-null.
     */
    UniJSCallback locationStatusCallback;
    /**
     * Kept so that startExe can still answer the original start call when
     * onRequestPermissionsResult reruns it after a grant.
     */
    UniJSCallback startCallback;
    /**
     * Set by subLocation; code 100 events are delivered here whenever it is non-null.
     */
    UniJSCallback locationCallback;
    /**
     * Replaced on every start call, so options from an earlier call never carry over; keys missing
     * from options keep GpsConfig's defaults.
     */
    GpsConfig gpsConfig;
    /**
     * Static so that notifyLocation, which has no module instance, can reach the SDK instance
     * saved by the latest start call; it is cleared in onActivityDestroy only while it still
     * belongs to this module.
     */
    private static AbsSDKInstance mUniSDKInstanceS;//用于判断全局事件回调

    //--------开启GPS service服务--------
    @UniJSMethod(uiThread = true)
    public void start(UniJSCallback callback, JSONObject options) {
        // Saved before any check, so global location events can flow even when this call later
        // fails or waits for permission.
        mUniSDKInstanceS = mUniSDKInstance;
        startCallback = callback;
        gpsConfig = new GpsConfig();
        //初始化配置
        if (options != null) {
            // A failure on any key skips the keys after it, but the keys already read keep their
            // values and startExe still runs.
            try {
                if (options.containsKey("minTimeMs")) {//GPS定位的最小时间间隔
                    long minTimeMs = options.getLong("minTimeMs");
                    // The option is multiplied by 1000 before it is stored, so minTimeMs 5 becomes
                    // 5000.
                    gpsConfig.setMinTimeMs(minTimeMs * 1000);
                }
                if (options.containsKey("minDistanceM")) {
                    gpsConfig.setMinDistanceM(options.getFloat("minDistanceM"));
                }
                if (options.containsKey("accuracy")) {
                    gpsConfig.setAccuracy(options.getIntValue("accuracy"));
                }
                if (options.containsKey("powerRequirement")) {
                    gpsConfig.setPowerRequirement(options.getIntValue("powerRequirement"));
                }
                if (options.containsKey("notificationTitle")) {//通知标题
                    gpsConfig.setNotificationTitle(options.getString("notificationTitle"));
                }
                if (options.containsKey("notificationContent")) {//通知内容
                    gpsConfig.setNotificationContent(options.getString("notificationContent"));
                }
                if (options.containsKey("notificationClickable")) {//通知是否可点击
                    gpsConfig.setNotificationClickable(options.getBooleanValue("notificationClickable"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Launching is split out because the permission callback has to repeat it without
        // reparsing options.
        startExe();
    }

    /**
     * Steps run in a fixed order (provider check, permission check, service launch), and every
     * outcome is reported on startCallback.
     */
    public void startExe() {
        try {
            Context context = mUniSDKInstance.getContext();
            // When the GPS provider is off, the call fails with data.isLocationEnable false and no
            // permission is requested.
            if (isLocationEnable(context) == false) {
                JSONObject res = new JSONObject();
                res.put("isLocationEnable", false);
                onResult(startCallback, false, "isLocationEnable false", res);
                return;
            }
            // No result is sent here; the JS side hears nothing until a grant makes
            // onRequestPermissionsResult run this method again.
            if (checkPermission() == false) {
                return;
            }
            GpsService.startGpsService(context, gpsConfig);
            //------回调js------
            onResult(startCallback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(startCallback, false, "start error");
        }
    }

    //--------关闭GPS service服务--------
    @UniJSMethod(uiThread = true)
    public void stop(UniJSCallback callback) {
        try {
            // Success is reported once stopGpsService returns without throwing.
            GpsService.stopGpsService(mUniSDKInstance.getContext());
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "stop error");
        }
    }


    //--------GpsService onLocationChanged通知--------
    public static void notifyLocation(Location location) {//间接访问mUniSDKInstance，避免为null
        if (mUniSDKInstanceS == null) {
            return;
        }
        try {
            Map<String, Object> locationInfo = new HashMap<>();
            locationInfo.put("latitude", location.getLatitude());
            locationInfo.put("longitude", location.getLongitude());
            locationInfo.put("speed", location.getSpeed());
            locationInfo.put("time", location.getTime());
            locationInfo.put("altitude", location.getAltitude());
            locationInfo.put("bearing", location.getBearing());
            locationInfo.put("accuracy", location.getAccuracy());
            //------发送全局事件------
            mUniSDKInstanceS.fireGlobalEventCallback("baLocationEvent", locationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------订阅GPS onLocationChanged通知--------
    @UniJSMethod(uiThread = true)
    public void subLocation(UniJSCallback callback) {
        // The callback is stored before subscribing, so the first event delivered after
        // subscription already finds it.
        locationCallback = callback;
        try {
            // onSubscribeRxBus creates at most one live subscription, shared by all three sub
            // methods; which events reach JS depends only on which callbacks are non-null.
            onSubscribeRxBus();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "subLocation error");
        }
    }


    //--------订阅GPS location状态通知--------
    @UniJSMethod(uiThread = true)
    public void subLocationStatus(UniJSCallback callback) {
        locationStatusCallback = callback;
        try {
            onSubscribeRxBus();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "subLocationStatus error");
        }
    }

    //--------订阅GPS Status通知--------
    @UniJSMethod(uiThread = true)
    public void subGpsStatus(UniJSCallback callback) {
        gpsStatusCallback = callback;
        try {
            // Status events also need the listener registered in GpsService, not just the RxBus
            // subscription.
            GpsService.addGpsStatusListener();//增加监听
            onSubscribeRxBus();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "subGpsStatus error");
        }
    }

    //--------取消订阅GPS Status通知--------
    @UniJSMethod(uiThread = true)
    public void unsubGpsStatus(UniJSCallback callback) {
        gpsStatusCallback = callback;
        try {
            // Only the listener is removed; the RxBus subscription stays active for the other
            // callbacks.
            GpsService.removeGpsStatusListener();//取消监听
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "unsubGpsStatus error");
        }
    }

    //--------打开位置设置--------
    @UniJSMethod(uiThread = true)
    public void goSetting(UniJSCallback callback) {
        try {
            // If the context is not an Activity, the cast throws and the catch reports goSetting
            // error.
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 0 is passed, and this class does not override onActivityResult.
            activity.startActivityForResult(intent, 0);
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "goSetting error");
        }
    }

    //--------位置是否启用--------
    @UniJSMethod(uiThread = true)
    public void isLocationEnable(UniJSCallback callback) {
        try {
            // Reports the same GPS-provider check that startExe uses as its first gate.
            boolean locationEnable = isLocationEnable(mUniSDKInstance.getContext());
            JSONObject res = new JSONObject();
            res.put("isLocationEnable", locationEnable);
            onResult(callback, true, "success", res);
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "isLocationEnable error");
        }
    }


    //--------位置服务是否启用--------
    @UniJSMethod(uiThread = true)
    public void isLocationService(UniJSCallback callback) {
        try {
            // Whether GpsService is running is decided by its class name through ServiceUtil.
            boolean isStarted = ServiceUtil.isServiceRunning(mUniSDKInstance.getContext(), GpsService.class.getName());
            JSONObject res = new JSONObject();
            res.put("isLocationService", isStarted);
            onResult(callback, true, "success", res);
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "isLocationService error");
        }
    }


    /**
     * Only the GPS provider is checked; other providers have no effect on the result.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * checkPermission.
     */
    public final static int PERMISSION_CODE_LOCATION = 1;

    /**
     * Both fine and coarse location must be granted. If either is missing, both are requested and
     * false is returned; the answer arrives later through onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE_LOCATION);
            return false;
        }
        return true;
    }

    /**
     * 权限回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Android delivers an empty grantResults array when the request is interrupted, so the
        // length check guards the index below.
        if (requestCode == PERMISSION_CODE_LOCATION && grantResults.length > 0) {
            // Only the first entry, fine location, is checked because it comes first in the
            // request order; a coarse result is not looked at.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExe();
            }
        }
    }

    /**
     * Null until the first sub method runs, and disposed in onActivityDestroy.
     */
    Disposable rxSubscription;

    private void onSubscribeRxBus() {
        // Reusing a live subscription keeps repeated sub calls from adding a second consumer,
        // which would deliver each event twice.
        if (rxSubscription != null && !rxSubscription.isDisposed()) {
            return;
        }
        rxSubscription = RxBus.getDefault().toObservable(RxEvent.class).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent rxEvent) throws Exception {
                // Each bus event is handed to onRxBusCall, which filters by code.
                Manager.this.onRxBusCall(rxEvent);
            }
        });
    }

    /**
     * The page is closed: RxBus and the static instance no longer hold this module, its context or
     * its callbacks.
     */
    @Override
    public void onActivityDestroy() {
        if (rxSubscription != null) {
            rxSubscription.dispose();
        }
        // The identity check leaves alone an instance saved by another module that called start
        // later.
        if (mUniSDKInstanceS == mUniSDKInstance) {
            mUniSDKInstanceS = null;
        }
    }

    /**
     * The layout of rxEvent.obj depends on the code: 100 carries a Location, 102 an Integer event
     * plus a GpsStatus, and 103 an Integer status, a String provider and a Bundle. Events with any
     * other code are ignored.
     */
    protected void onRxBusCall(RxEvent rxEvent) {

        if (rxEvent.what == 100) {
            /**
             * 订阅GPS onLocationChanged通知
             */
            if (locationCallback != null) {
                try {
                    // A wrong type in obj throws, and the outer catch drops this event without a
                    // callback.
                    Location location = (Location) rxEvent.obj[0];
                    JSONObject res = new JSONObject();
                    res.put("latitude", location.getLatitude());
                    res.put("longitude", location.getLongitude());
                    res.put("speed", location.getSpeed());
                    res.put("time", location.getTime());
                    res.put("accuracy", location.getAccuracy());
                    res.put("bearing", location.getBearing());
                    res.put("altitude", location.getAltitude());
                    res.put("provider", location.getProvider());
                    res.put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());//ns
                    // isMock is reported only on API 31 and later, while fromMockProvider is
                    // always included.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        res.put("mock", location.isMock());
                    }
                    res.put("fromMockProvider", location.isFromMockProvider());
                    try {
                        // This has its own try so that a failure on extras still lets the rest of
                        // the fix reach JS.
                        res.put("extras", location.getExtras());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The uncertainty value is available only from API 29.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        res.put("elapsedRealtimeUncertaintyNanos", location.getElapsedRealtimeUncertaintyNanos());//ns
                    }
                    // These three accuracy values are available only from API 26.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        res.put("verticalAccuracyMeters", location.getVerticalAccuracyMeters());
                        res.put("speedAccuracyMetersPerSecond", location.getSpeedAccuracyMetersPerSecond());
                        res.put("bearingAccuracyDegrees", location.getBearingAccuracyDegrees());
                    }
                    //------回调js------
                    onResult(locationCallback, true, "success", res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (rxEvent.what == 102) {//------订阅GPS Status通知------
            //------回调js------
            if (gpsStatusCallback != null) {
                try {
                    JSONObject res = new JSONObject();
                    // The event code is always sent, even when no satellite data follows.
                    int event = (Integer) rxEvent.obj[0];
                    res.put("event", event);
                    // The satellite list is built only for satellite-status events; any other
                    // event sends just its code.
                    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        // Without fine location permission the method returns, so no callback is
                        // sent for this event at all.
                        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            //无精确定位权限时不回调
                            return;
                        }
                        GpsStatus status = (GpsStatus) rxEvent.obj[1];
                        // With a null status the event is dropped without a callback.
                        if (status == null) {
                            return;
                        }
                        int maxSatellites = status.getMaxSatellites();
                        Iterator<GpsSatellite> iters = status.getSatellites().iterator();
                        int count = 0;
                        List<GpsSatellite> satellites = new ArrayList<>();
                        // Collection stops once count passes maxSatellites, and satelliteCount
                        // reports how many entries were added.
                        while (iters.hasNext() && count <= maxSatellites) {
                            count++;
                            GpsSatellite info = iters.next();
                            satellites.add(info);
                        }
                        res.put("satelliteCount", count);// 卫星数量
                        res.put("satellites", satellites);
                        res.put("maxSatellites", maxSatellites);
                    }
                    onResult(gpsStatusCallback, true, "success", res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (rxEvent.what == 103) {
            /**
             * 订阅GPS location状态通知
             */
            if (locationStatusCallback != null) {
                try {
                    JSONObject res = new JSONObject();
                    // The status code and provider name come first, and extras are merged in
                    // afterwards.
                    int status = (Integer) rxEvent.obj[0];
                    String provider = (String) rxEvent.obj[1];
                    res.put("status", status);
                    res.put("provider", provider);
                    try {
                        Bundle extras = (Bundle) rxEvent.obj[2];
                        if (extras != null) {
                            // Extras keys go to the top level of res and are written after status
                            // and provider, so an extras key named status replaces the integer
                            // above.
                            for (String key : extras.keySet()) {
                                res.put(key, extras.get(key));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //------回调js------
                    onResult(locationStatusCallback, true, "success", res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shorthand for a result with no data object.
     */
    private void onResult(UniJSCallback callback, boolean success, String msg) {
        onResult(callback, success, msg, null);
    }

    /**
     * A null callback is skipped, which lets every caller pass fields that have not been set yet.
     */
    private void onResult(UniJSCallback callback, boolean success, String msg, JSONObject res) {
        if (callback == null) return;
        JSONObject result = new JSONObject();
        result.put("ok", success);
        result.put("msg", msg);
        if (res != null) {
            result.put("data", res);
        }
        // invokeAndKeepAlive keeps the JS callback usable, so subscription callbacks can fire once
        // per event.
        callback.invokeAndKeepAlive(result);
    }
}
