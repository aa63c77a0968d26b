/*
 * Exposes the AMap track SDK to uni-app JavaScript as a module. Each annotated method either
 * passes its arguments to the GaodeTrackManager singleton or builds an SDK request object and
 * hands it to the AMapTrackClient that the manager returns. Every asynchronous SDK call passes
 * that same manager as its listener, so results arrive at the manager and not in this class. A JS
 * callback registered through setOnTrackListener is handed to the manager as well. startTrack also
 * attaches a notification that is built locally by createNotification.
 */
package com.velrotor.amaptrack.track;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.LatestPointRequest;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTrackRequest;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

/**
 * Holds no fields of its own, so all tracking state lives in GaodeTrackManager and the client it
 * returns, and is shared across module instances.
 */
public class GaodeTrackModule extends UniModule {

    /**
     * Forwards the privacy-dialog state straight to the SDK's static call and does not go through
     * the manager or the client.
     */
    @UniJSMethod
    public void updatePrivacyShow(boolean show, boolean agree) {
        AMapTrackClient.updatePrivacyShow(mUniSDKInstance.getContext(), show, agree);
    }

    @UniJSMethod
    public void updatePrivacyAgree(boolean agree) {
        AMapTrackClient.updatePrivacyAgree(mUniSDKInstance.getContext(), agree);
    }

    /**
     * Unlike initTrack, passes the instance context as it is rather than the application context,
     * and passes null options.
     */
    @UniJSMethod
    public void init(long serviceId) {
        GaodeTrackManager.getInstance().initTrack(serviceId, mUniSDKInstance.getContext(), null);
    }

    /**
     * Passes the application context rather than the page context.
     */
    @UniJSMethod
    public void initTrack(long serviceId, JSONObject options) {
        GaodeTrackManager.getInstance().initTrack(serviceId, mUniSDKInstance.getContext().getApplicationContext(), options);
    }

    @UniJSMethod
    public void unInitTrack() {
        GaodeTrackManager.getInstance().unInitTrack();
    }

    @UniJSMethod
    public void setCustomAttribute(Map<String, String> customAttributes) {
        GaodeTrackManager.getInstance().setCustomAttribute(customAttributes);
    }

    /**
     * Returns nothing to JS; the created terminal is reported asynchronously to the manager, which
     * the request call receives as its listener.
     */
    @UniJSMethod
    public void addTerminal(long serviceId, String terminalName) {
        AddTerminalRequest request = new AddTerminalRequest(terminalName, serviceId);
        getAMapTrackClient().addTerminal(request, GaodeTrackManager.getInstance());
    }

    @UniJSMethod
    public void addTrack(long serviceId, long terminalId) {
        AddTrackRequest request = new AddTrackRequest(serviceId, terminalId);
        getAMapTrackClient().addTrack(request, GaodeTrackManager.getInstance());
    }

    /**
     * Annotated with uiThread = false so the value is returned directly to the JS caller instead
     * of through a callback; it asks the shared client at call time.
     */
    @UniJSMethod(uiThread = false)
    public long getTrackId() {
        return getAMapTrackClient().getTrackId();
    }

    @UniJSMethod(uiThread = false)
    public String getVersion() {
        return AMapTrackClient.getVersion();
    }

    /**
     * Arguments are copied positionally into the request constructor, so the JS side must pass
     * them in exactly this order; the result goes to the manager.
     */
    @UniJSMethod()
    public void queryDistance(long serviceId, long terminalId, long startTime, long endTime, long trackId, int correctionMode, int coordinateTypeOutput, int transportMode) {
        DistanceRequest request = new DistanceRequest(serviceId, terminalId, startTime, endTime, trackId, correctionMode, coordinateTypeOutput, transportMode);
        getAMapTrackClient().queryDistance(request, GaodeTrackManager.getInstance());
    }

    @UniJSMethod()
    public void queryHistoryTrack(long serviceId, long terminalId, long startTime, long endTime, int simpleReturn, int correctionMode, int transType, int recoupMode, int affectMode, int coordinateTypeOutput, String sortDirec) {
        HistoryTrackRequest request = new HistoryTrackRequest(serviceId, terminalId, startTime, endTime, simpleReturn, correctionMode, transType, recoupMode, affectMode, coordinateTypeOutput, sortDirec);
        getAMapTrackClient().queryHistoryTrack(request, GaodeTrackManager.getInstance());
    }

    /**
     * Unlike the other queries, coordinateTypeOutput is a String here because that is the type
     * this request constructor takes.
     */
    @UniJSMethod()
    public void queryLatestPoint(long serviceId, long terminalId, long time, int correctionMode, String coordinateTypeOutput) {
        LatestPointRequest latestPointRequest = new LatestPointRequest(serviceId, terminalId, time, correctionMode, coordinateTypeOutput);
        getAMapTrackClient().queryLatestPoint(latestPointRequest, GaodeTrackManager.getInstance());
    }

    @UniJSMethod()
    public void queryTerminal(long serviceId, String terminalName) {
        QueryTerminalRequest request = new QueryTerminalRequest(serviceId, terminalName);
        getAMapTrackClient().queryTerminal(request, GaodeTrackManager.getInstance());
    }

    /**
     * Fourteen positional arguments map one to one onto QueryTrackRequest in the same order; a
     * swapped pair of same-typed ints would compile and silently query with wrong settings.
     */
    @UniJSMethod()
    public void queryTerminalTrack(long serviceId, long terminalId, long startTime, long endTime, long trackId, int pageSize, int page, int simpleReturn, int correctionMode, int coordinateTypeOutput, int transportMode, int selectMode, int stayPointDuration, int stayPointDistance) {
        QueryTrackRequest request = new QueryTrackRequest(serviceId, terminalId, startTime, endTime, trackId, pageSize,
                page, simpleReturn, correctionMode, coordinateTypeOutput, transportMode, selectMode, stayPointDuration, stayPointDistance);
        getAMapTrackClient().queryTerminalTrack(request, GaodeTrackManager.getInstance());
    }

    /**
     * This setter and the next ones change the shared client directly, so they affect every later
     * gather or track started through the manager.
     */
    @UniJSMethod()
    public void setCacheSize(int cacheSize) {
        getAMapTrackClient().setCacheSize(cacheSize);
    }

    @UniJSMethod()
    public void setInterval(int gatherInterval, int packInterval) {
        getAMapTrackClient().setInterval(gatherInterval, packInterval);
    }

    @UniJSMethod()
    public void setLocationMode(int mode) {
        getAMapTrackClient().setLocationMode(mode);
    }

    /**
     * Replaces whatever JS callback the manager held before; the manager decides how SDK events
     * reach it.
     */
    @UniJSMethod
    public void setOnTrackListener(UniJSCallback onTrackCallback) {
        GaodeTrackManager.getInstance().setOnTrackListener(onTrackCallback);
    }

    @UniJSMethod
    public void setProtocolType(int protocolType) {
        getAMapTrackClient().setProtocolType(protocolType);
    }

    @UniJSMethod
    public void setTrackId(long trackId) {
        getAMapTrackClient().setTrackId(trackId);
    }

    @UniJSMethod
    public void startGather() {
        getAMapTrackClient().startGather(GaodeTrackManager.getInstance());
    }

    /**
     * Builds a fresh TrackParam on each call and attaches a newly built notification, so the SDK's
     * service gets a visible notification each time tracking starts.
     */
    @UniJSMethod()
    public void startTrack(long serviceId, long terminalId, long trackId) {
        final TrackParam trackParam = new TrackParam(serviceId, terminalId);
        trackParam.setTrackId(trackId);
        trackParam.setNotification(createNotification(mUniSDKInstance.getContext()));
        getAMapTrackClient().startTrack(trackParam, GaodeTrackManager.getInstance());
    }

    @UniJSMethod
    public void stopGather() {
        getAMapTrackClient().stopGather(GaodeTrackManager.getInstance());
    }

    /**
     * Needs no notification, only the same service, terminal and track ids that identify the
     * running track.
     */
    @UniJSMethod()
    public void stopTrack(long serviceId, long terminalId, long trackId) {
        final TrackParam trackParam = new TrackParam(serviceId, terminalId);
        trackParam.setTrackId(trackId);
        getAMapTrackClient().stopTrack(trackParam, GaodeTrackManager.getInstance());
    }

    /**
     * Looked up on every call rather than cached, so each method uses whichever client the manager
     * holds at that moment.
     */
    private AMapTrackClient getAMapTrackClient() {
        return GaodeTrackManager.getInstance().getMapTrackClient();
    }

    /**
     * Builds the notification passed to startTrack, using a channel on Android O and later, where
     * a notification without one cannot be posted, and the plain builder on older versions.
     */
    private Notification createNotification(Context context) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 构建 NotificationChannel 实例。

            /*
                通知渠道的 ID，ID 对应用必须是唯一的。其长度必须大于 0。
                此值在创建通知渠道后不应对用户或第三方是可见的，因此您可以在其中包括软件包名称。
             */
            String strChannelId = "CHANNEL_ID_SERVICE_RUNNING";
            /*
                通知渠道的用户可见名称。
                此名称必须包含在通知渠道的通知设置界面中。如果可能，此名称应简明扼要。它的长度必须大于 0。
                如果显示的时候名称太长，系统可能会进行截断。
             */
            CharSequence userVisibleChannelName = "app service";
            // Low importance keeps the ongoing tracking notice silent. Creating a channel whose id
            // already exists does not change its importance, so repeated calls are harmless.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(strChannelId, userVisibleChannelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context.getApplicationContext(), strChannelId);
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }

        // Tapping the notification opens the app's entry activity. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance at the top of the stack rather than stacking a new one.
        Intent nfIntent = new Intent(context, PandoraEntryActivity.class);
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String strLabelName = "应用";
        // If the package lookup or label lookup throws, iconId stays 0 and the title keeps the
        // default label. A label lookup that fails after the icon was read leaves the real icon
        // with the default title.
        int iconId = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            iconId = packageInfo.applicationInfo.icon;
            int nLabelId = packageInfo.applicationInfo.labelRes;
            strLabelName = context.getResources().getString(nLabelId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder
                .setContentIntent(
                        PendingIntent.getActivity(context, 0, nfIntent, 0))
                .setSmallIcon(iconId)  // 设置状态栏里面的图标（小图标）
                .setContentTitle(strLabelName)
                .setContentText("猎鹰sdk运行中");        // 设置上下文内容

        return builder.build();
    }
}
