/*
 * Holds the settings for the background location service: whether a foreground notification is
 * shown and with what text, the minimum time and distance between location updates, and the
 * Criteria fields used to pick a location provider. Instances reach the service inside an Intent
 * extra, so writeToParcel, readFromParcel and the Parcel constructor must keep the same field
 * order and types. The no-argument constructor keeps the declared defaults, and each setter
 * replaces one field without any checking.
 */
package com.ba.location;

import android.location.Criteria;
import android.os.Parcel;
import android.os.Parcelable;

public class GpsConfig implements Parcelable {

    /**
     * When false, GpsService skips the foreground notification entirely, so the title, content and
     * clickable fields are then not used.
     */
    boolean isNotification = true;
    String notificationTitle = "定位服务运行中";
    String notificationContent = "正在后台获取位置信息";
    /**
     * When true, tapping the notification opens the app's launch activity. If the package has no
     * launch intent, the notification still gets no tap action.
     */
    boolean notificationClickable = true;

    /**
     * 间隔多少毫秒时间获取一次位置  默认30s
     */
    long minTimeMs = 30 * 1000L;
    /**
     * 间隔多少距离时间获取一次位置 默认 1米
     */
    float minDistanceM = 1;

    /**
     * Criteria 精度 //注意：各家GPS/LBS模块，属性会不太一样，都不会很精准，所以多个条件同时使用才会比较精准的。
     */

    int accuracy = Criteria.ACCURACY_FINE;
    /**
     * These four flags and the power level are copied one for one into a Criteria in
     * GpsService.setGPSLocation, where they only feed getBestProvider.
     */
    boolean speedRequired = true;
    boolean costAllowed = false;
    boolean bearingRequired = true;
    boolean altitudeRequired = true;
    int powerRequirement = Criteria.POWER_LOW;


    /**
     * Leaves every field at its declared default: notification on and clickable, 30000 ms and 1 m
     * between updates, fine accuracy, low power, and no cost allowed.
     */
    public GpsConfig() {
    }


    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public boolean isNotificationClickable() {
        return notificationClickable;
    }

    public void setNotificationClickable(boolean notificationClickable) {
        this.notificationClickable = notificationClickable;
    }

    public long getMinTimeMs() {
        return minTimeMs;
    }

    public void setMinTimeMs(long minTimeMs) {
        this.minTimeMs = minTimeMs;
    }

    public float getMinDistanceM() {
        return minDistanceM;
    }

    public void setMinDistanceM(float minDistanceM) {
        this.minDistanceM = minDistanceM;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isSpeedRequired() {
        return speedRequired;
    }

    public void setSpeedRequired(boolean speedRequired) {
        this.speedRequired = speedRequired;
    }

    public boolean isCostAllowed() {
        return costAllowed;
    }

    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    public boolean isBearingRequired() {
        return bearingRequired;
    }

    public void setBearingRequired(boolean bearingRequired) {
        this.bearingRequired = bearingRequired;
    }

    public boolean isAltitudeRequired() {
        return altitudeRequired;
    }

    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }

    public int getPowerRequirement() {
        return powerRequirement;
    }

    public void setPowerRequirement(int powerRequirement) {
        this.powerRequirement = powerRequirement;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go as single bytes, 1 for true and 0 for false, and the readers turn any
        // nonzero byte back into true. This write order is the wire format, so a field that is
        // added or moved must change in the same way in readFromParcel and in the Parcel
        // constructor.
        dest.writeByte(this.isNotification ? (byte) 1 : (byte) 0);
        dest.writeString(this.notificationTitle);
        dest.writeString(this.notificationContent);
        dest.writeByte(this.notificationClickable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.minTimeMs);
        dest.writeFloat(this.minDistanceM);
        dest.writeInt(this.accuracy);
        dest.writeByte(this.speedRequired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.costAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bearingRequired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.altitudeRequired ? (byte) 1 : (byte) 0);
        dest.writeInt(this.powerRequirement);
    }

    /**
     * Refills an existing instance in the same order writeToParcel uses. It duplicates the Parcel
     * constructor, so both must follow any change to the layout.
     */
    public void readFromParcel(Parcel source) {
        this.isNotification = source.readByte() != 0;
        this.notificationTitle = source.readString();
        this.notificationContent = source.readString();
        this.notificationClickable = source.readByte() != 0;
        this.minTimeMs = source.readLong();
        this.minDistanceM = source.readFloat();
        this.accuracy = source.readInt();
        this.speedRequired = source.readByte() != 0;
        this.costAllowed = source.readByte() != 0;
        this.bearingRequired = source.readByte() != 0;
        this.altitudeRequired = source.readByte() != 0;
        this.powerRequirement = source.readInt();
    }

    /**
     * Used by CREATOR. The field initialisers run first and are then overwritten, so a title that
     * was written as null comes back as null, not as the default text.
     */
    protected GpsConfig(Parcel in) {
        this.isNotification = in.readByte() != 0;
        this.notificationTitle = in.readString();
        this.notificationContent = in.readString();
        this.notificationClickable = in.readByte() != 0;
        this.minTimeMs = in.readLong();
        this.minDistanceM = in.readFloat();
        this.accuracy = in.readInt();
        this.speedRequired = in.readByte() != 0;
        this.costAllowed = in.readByte() != 0;
        this.bearingRequired = in.readByte() != 0;
        this.altitudeRequired = in.readByte() != 0;
        this.powerRequirement = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling, as in getParcelableExtra in
     * GpsService.onStartCommand.
     */
    public static final Creator<GpsConfig> CREATOR = new Creator<GpsConfig>() {
        @Override
        public GpsConfig createFromParcel(Parcel source) {
            return new GpsConfig(source);
        }

        @Override
        public GpsConfig[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Creator contract expects.
            return new GpsConfig[size];
        }
    };
}
