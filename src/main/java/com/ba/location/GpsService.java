/*
 * Runs a started Android service that registers for location and GPS-status updates and
 * republishes them on an RxBus, and passes location fixes to Manager.notifyLocation. Callers use
 * the static startGpsService, which passes a GpsConfig in the intent. onStartCommand stores that
 * config, then calls setGPSLocation to build a Criteria, pick a provider and register both
 * listeners, and then may promote the service to the foreground with a notification. The static
 * instance is set on each start command and read by the static status-listener helpers. onDestroy
 * unregisters both listeners and drops the LocationManager.
 */
package com.ba.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.ba.location.rxbus.RxBus;
import com.ba.location.rxbus.RxEvent;

public class GpsService extends Service {

    static final String TAG = "GpsService";
    private static final int GRAY_SERVICE_ID = 1002;
    String channelId = "com.ba.location.N1";
    String channelName = "BaLocation";
    /**
     * Assigned in onStartCommand rather than onCreate, so it stays null until the first start
     * command arrives.
     */
    private static GpsService instance;

    public static GpsService getInstance() {
        return instance;
    }

    /**
     * Uses an all-default configuration, as set by the GpsConfig no-argument constructor.
     */
    public static void startGpsService(Context context) {
        startGpsService(context, new GpsConfig());
    }

    public static void startGpsService(Context context, GpsConfig gpsConfig) {
        // When the service is already running, the call is only logged and a newly passed
        // GpsConfig is not applied. Stop the service first to change its settings.
        if (ServiceUtil.isServiceRunning(context, GpsService.class.getName())) {//service正在运行
            LogUtils.d(TAG, "GpsService isRuning");
        } else {//service停止了  可以开启
            LogUtils.d(TAG, "startGpsService");
            Intent intent = new Intent(context, GpsService.class);
            // This key must match the one read in onStartCommand. GpsConfig being Parcelable is
            // what lets it travel in the extra.
            intent.putExtra("GpsConfig", gpsConfig);
            context.startService(intent);
        }
    }

    /**
     * Sends stopService only when the service is seen running, which leads to onDestroy removing
     * the listeners.
     */
    public static void stopGpsService(Context context) {
        if (ServiceUtil.isServiceRunning(context, GpsService.class.getName())) {//service正在运行
            LogUtils.d(TAG, "stopGpsService");
            Intent intent = new Intent(context, GpsService.class);
            context.stopService(intent);
        } else {
            LogUtils.d(TAG, "GpsService is not runing");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service works only in started mode.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    GpsConfig mGpsConfig;

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set first, so getInstance and the static helpers see this object once a start command
        // has run.
        instance = this;
        // 服务被系统重启时 intent 可能为 null
        if (intent != null && intent.hasExtra("GpsConfig")) {
            mGpsConfig = intent.getParcelableExtra("GpsConfig");
        } else {
            mGpsConfig = new GpsConfig();
        }

        // Location registration runs before the foreground step, so updates are requested even
        // when isNotification is false.
        setGPSLocation();

        if (mGpsConfig.isNotification) {
            PendingIntent pendingIntent = null;
            if (mGpsConfig.notificationClickable) {
                pendingIntent = getLaunchPendingIntent();
            }
            // Below API 26, a blank Notification is used and GrayInnerService is started with the
            // same id. From API 26 on, a channel must exist before the notification is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(new Intent(this, GrayInnerService.class));
                Notification notification = new Notification();
                if (pendingIntent != null) {
                    notification.contentIntent = pendingIntent;
                }
                startForeground(GRAY_SERVICE_ID, notification);
            } else {
                // Creating the same channel id again on later start commands does not add a second
                // channel.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // If the NotificationManager is unavailable, the service keeps running without
                // entering the foreground.
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    Notification.Builder builder = new Notification.Builder(this.getApplicationContext(), channelId)
                            .setContentTitle(mGpsConfig.getNotificationTitle())
                            .setContentText(mGpsConfig.getNotificationContent())
                            .setSmallIcon(android.R.drawable.ic_menu_mylocation);
                    if (pendingIntent != null) {
                        builder.setContentIntent(pendingIntent);
                    }
                    startForeground(GRAY_SERVICE_ID, builder.build());
                }
            }
        }
        // Returns the base Service result, which is START_STICKY unless compatibility mode
        // applies. This is why a restart can deliver the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a tap action that opens the app's launch activity in a new task and clears activities
     * above it. It returns null when the package has no launch intent, and callers then leave the
     * content intent unset.
     */
    private PendingIntent getLaunchPendingIntent() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = null;
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE exists from API 23, so it is added only there. Request code 0 with
            // FLAG_UPDATE_CURRENT means the same PendingIntent is reused on later starts.
            pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Enters the foreground with the same notification id as GpsService and a blank notification,
     * then leaves the foreground, removes that notification and stops itself. It is started only
     * on the pre-26 path in onStartCommand.
     */
    public static class GrayInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


    /* ---------------------------------------------GPS-------------------------------------------------- */
    /**
     * 尝试直接开启或关闭GPS（无系统权限时失败）
     */
    static final public void toggleGps(Context context, boolean enabled) {
        // The SecurityException is only printed, so callers cannot tell whether GPS was turned on,
        // and setGPSLocation continues either way.
        try {
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily in setGPSLocation and cleared in onDestroy. The status listener and the
     * static helpers read it.
     */
    private LocationManager locationManager;

    public void setGPSLocation() {
        // Reused across start commands, so registration and removal go through the same manager.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // When GPS is off, the listener is still registered below, so updates begin once it is
        // turned on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//openGPS 没打开

            LogUtils.i(TAG, "GPS未开启");
            toggleGps(this, true);
        }

        // Each Criteria field comes straight from mGpsConfig. With the defaults this asks for fine
        // accuracy, low power and no cost, with speed, bearing and altitude required.
        Criteria criteria = new Criteria();

        //////////////////////////////////////////////////////////////////////
        /* 位置获取规则要求为，最好能提供导航服务的精度。setAccuracy()里的另外一个值是 ACCURACY_COARSE(粗略),相对来说,ACCURACY_COARSE的精度要低。*/
        criteria.setAccuracy(mGpsConfig.accuracy);
        criteria.setSpeedRequired(mGpsConfig.speedRequired); //是否要求GPS提供速度
        criteria.setCostAllowed(mGpsConfig.costAllowed); //允许访问电话定位
        criteria.setBearingRequired(mGpsConfig.bearingRequired); //是否要求GPS提供方向
        criteria.setAltitudeRequired(mGpsConfig.altitudeRequired); // 是否要求GPS提供海拔高度
        criteria.setPowerRequirement(mGpsConfig.powerRequirement); //对GPS定位比较耗电可以设置为 Criteria.POWER_LOW

        ///////////////////////////////////////////////////////////////////////
        //GPS_PROVIDER模式是通过GPS获取卫星位置，定位精度高,但是受环境因素影响较大,如树林,覆盖物多等,且在室内较难获取到位置;Network_PROVIDER使用网络定位,精度略逊于GPS,在室内可较多的获得位置。再使用Network前,对网络有一定要求。
        String  provider  = locationManager.getBestProvider(criteria, true);
        //判断位置权限  是否开启权限，未开启定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns before registering any listener when neither fine nor coarse permission is
            // granted. onStartCommand still goes on to its notification step.
            return;
        }
        try {
            // A failure here is printed and ignored, so location updates are still requested.
            locationManager.addGpsStatusListener(listenerGpsStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering the same listener again replaces its earlier request, so repeated start
        // commands do not stack updates. Intervals are in milliseconds and meters.
        // With no provider enabled, getBestProvider gives null, and GPS is asked for.
        locationManager.requestLocationUpdates(provider != null ? provider : LocationManager.GPS_PROVIDER,
                mGpsConfig.minTimeMs, mGpsConfig.minDistanceM, locationListener);
    }


    /**
     * Logs each GPS status event and posts it on the bus with code 102, as an array of the event
     * and a GpsStatus. The GpsStatus is filled in only for satellite-status events and is null for
     * all others.
     */
    GpsStatus.Listener listenerGpsStatus = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            GpsStatus gpsStatus = null;
            switch (event) {
                // 第一次定位  (首次定位的时候) Gps时间发生变化
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    // 第一次定位
                    LogUtils.i(TAG, "第一次定位");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    //启动定位
                    LogUtils.i(TAG, "定位启动");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    // 定位结束
                    LogUtils.i(TAG, "定位结束");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // 卫星状态改变
                    LogUtils.i(TAG, "卫星状态改变");
                    // Returns without posting anything, unlike every other path through this
                    // method.
                    if (locationManager == null) {
                        return;
                    }

                    // 获取当前GPS状态
                    gpsStatus = locationManager.getGpsStatus(null);
                    break;
            }
            RxBus.getDefault().post(new RxEvent(102, "", new Object[]{event, gpsStatus}));
        }
    };

    /**
     * 添加状态监听器
     */
    public static void addGpsStatusListener() {
        // Removes and then adds, so repeated calls leave a single registration on the running
        // instance.
        removeGpsStatusListener();
        try {
            instance.locationManager.addGpsStatusListener(instance.listenerGpsStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除状态监听器
     */
    public static void removeGpsStatusListener() {
        try {
            // Needs a prior start command, because it reads instance and its locationManager. Any
            // exception is printed and ignored.
            instance.locationManager.removeGpsStatusListener(instance.listenerGpsStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so the same object can be passed to removeUpdates in onDestroy before the
     * field is nulled.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        //位置状态发生变化 provider:位置提供器，GPS=LocationManager.GPS_PROVIDER、NETWORK=LocationManager.NETWORK_PROVIDER status:位置状态-LocationProvider中定义三个常量状态。extras:地当前位置信息
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only these three statuses are logged, but every status, including unlisted ones, is
            // posted with code 103 as status, provider and extras.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    LogUtils.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    LogUtils.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    LogUtils.i(TAG, "当前GPS状态为可见状态");
                    break;
            }
            RxBus.getDefault().post(new RxEvent(103, "", new Object[]{status, provider, extras}));
        }

        // onProviderDisabled () 当GPS关闭时触发
        @Override
        public void onProviderDisabled(String provider) {
            // A null location is only logged, so turning the provider off posts nothing to the bus
            // or to Manager.
            updateLocation(null);
        }

        //  onProviderEnabled () 当GPS开启时触发
        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    /**
     * Logs latitude, longitude, speed and time, then delivers the fix twice: as a code-100 bus
     * event and through Manager.notifyLocation. A null location is logged and dropped.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            LogUtils.d(TAG, "location.getLatitude()" + location.getLatitude()); // 纬度
            LogUtils.d(TAG, "location.getLongitude()" + location.getLongitude()); // 经度
            LogUtils.d(TAG, "location.getSpeed()" + location.getSpeed());///速度
            LogUtils.d(TAG, "location.getTime()" + location.getTime());///时间
            RxBus.getDefault().post(new RxEvent(100, "", location));
            Manager.notifyLocation(location);
        } else {
            LogUtils.d(TAG, "location = null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        if (locationManager != null) {
            try {
                locationManager.removeGpsStatusListener(listenerGpsStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both listeners are unregistered before the manager is cleared. A later start command
            // would then fetch a fresh manager in setGPSLocation.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }


}
