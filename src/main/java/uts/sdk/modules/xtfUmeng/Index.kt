/*
 * Exposes Umeng analytics, crash and APM, and device-ID calls as top-level function values, plus
 * plain functions ending in ByJs that forward to them one for one. Calls that need an Android
 * context take it from UTSAndroid.getAppContext() and assert it non-null. initUM and initUMAPM
 * both run preInit before init, then switch page collection to manual and enable process events.
 * initUMAPM also applies the UMCrash switches and a Bundle from createAPMConfig before
 * UMCrash.init. Results come back by return value in getUMIDString and by callback in onUMgetOaid.
 */
package uts.sdk.modules.xtfUmeng

import android.os.Bundle

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener
import com.umeng.umcrash.UMCrash

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc

/**
 * 友盟预初始化
 * @param key
 * @param channel
 */
val UMpreInit = fun(key: String, channel: String) {
    // The context is asserted non-null with !!, so this throws NullPointerException if it is
    // called before the app context exists.
    UMConfigure.preInit(UTSAndroid.getAppContext()!!, key, channel)
}
/**
 * 友盟初始化
 * @param key
 * @param channel
 */
val initUM = fun(key: String, channel: String) {
    // Pre-initialization runs first with the same key and channel, then init. Page collection is
    // then set to manual, so pages are tracked through explicit UMonPageStart and UMonPageEnd
    // calls.
    UMpreInit(key, channel)
    UMConfigure.init(UTSAndroid.getAppContext()!!, key, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
    UMConfigure.setProcessEvent(true)
}
/**
 * 是否打印
 * @param enabled
 */
val UMsetDebugLogEnabled = fun(enabled: Boolean) {
    UMConfigure.setLogEnabled(enabled)
}
/**
 * UM子进程运行
 * @param enabled
 */
val UMsetProcessEvent = fun(enabled: Boolean) {
    UMConfigure.setProcessEvent(enabled)
}
/**
 * 自动采集模式
 */
val UMsetPageCollectionModeAuto = fun() {
    // This replaces the manual mode that initUM and initUMAPM set, and whichever call runs last
    // decides the mode.
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
}
/**
 * 手动采集模式
 */
val UMsetPageCollectionModeManual = fun() {
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
}

/**
 * 初始化 UMCrash（APM）
 * 此方法会先执行友盟基础 SDK 预初始化和初始化，再根据参数初始化 UMCrash。
 * @param appKey 友盟 AppKey
 * @param channel 渠道号
 * @param debug 是否开启调试
 * @param enableANR 是否开启 ANR 日志
 * @param enableNativeCrash 是否开启 Native 崩溃日志
 * @param enableMemory 是否开启内存监控
 * @param enableLaunch 是否开启启动日志
 * @param enablePagePerf 是否开启页面性能日志
 * @param paTimeoutMillis 页面性能监控超时时间，单位毫秒
 */
val initUMAPM = fun(appKey: String, channel: String, debug: Boolean, enableANR: Boolean, enableNativeCrash: Boolean, enableMemory: Boolean, enableLaunch: Boolean, enablePagePerf: Boolean, paTimeoutMillis: Number) {
    UMpreInit(appKey, channel)
    // The log switch is set before init, so it is already in effect when init runs.
    UMConfigure.setLogEnabled(debug)
    UMConfigure.init(UTSAndroid.getAppContext()!!, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
    UMConfigure.setProcessEvent(true)
    // The crash switches are applied twice: once through the individual UMCrash setters here and
    // once through the Bundle passed to initConfig. Launch and page-performance logging are set
    // only through the Bundle. UMCrash.init runs last, so all of these are in place before it
    // starts.
    UMCrash.setDebug(debug)
    UMCrash.enableANRLog(enableANR)
    UMCrash.enableNativeLog(enableNativeCrash)
    UMCrash.enableMemoryMonitor(enableMemory)
    // toLong drops any fraction, so 1500.9 becomes 1500.
    UMCrash.setPaTimeoutTime(paTimeoutMillis.toLong())
    UMCrash.initConfig(createAPMConfig(enableANR, enableNativeCrash, enableMemory, enableLaunch, enablePagePerf, paTimeoutMillis))
    UMCrash.init(UTSAndroid.getAppContext()!!, appKey, channel)
}
/**
 * 设置 UMCrash 调试日志开关
 */
val UMAPMSetDebug = fun(enabled: Boolean) {
    UMCrash.setDebug(enabled)
}
/**
 * 开启或关闭 ANR 日志收集
 * @param enabled true 开启，false 关闭
 */
val UMAPMEnableANRLog = fun(enabled: Boolean) {
    UMCrash.enableANRLog(enabled)
}
/**
 * 开启或关闭 Native 崩溃日志收集
 */
val UMAPMEnableNativeLog = fun(enabled: Boolean) {
    UMCrash.enableNativeLog(enabled)
}
/**
 * 开启或关闭内存监控
 */
val UMAPMEnableMemoryMonitor = fun(enabled: Boolean) {
    UMCrash.enableMemoryMonitor(enabled)
}
/**
 * 崩溃后是否结束进程
 */
val UMAPMEnableKillProcessAfterCrash = fun(enabled: Boolean) {
    UMCrash.enableKillProcessAfterCrash(enabled)
}
/**
 * 设置页面性能监控超时时间，单位毫秒
 */
val UMAPMSetPaTimeoutTime = fun(timeoutMillis: Number) {
    // The timeout is truncated to whole milliseconds in the same way as in initUMAPM.
    UMCrash.setPaTimeoutTime(timeoutMillis.toLong())
}
/**
 * 追加自定义上下文信息
 */
val UMAPMAddCustomInfo = fun(key: String, value: String) {
    UMCrash.addCustomInfo(key, value)
}
/**
 * 生成自定义日志
 */
val UMAPMGenerateCustomLog = fun(message: String, logType: String) {
    UMCrash.generateCustomLog(message, logType)
}
/**
 * 触发原生进程崩溃测试
 */
val UMAPMTriggerNativeCrash = fun() {
    XtfUmengNativeTest.triggerProcessCrash()
}
/**
 * 延迟触发原生进程崩溃测试
 * @param delayMillis 延迟毫秒数
 */
val UMAPMTriggerNativeCrashWithDelay = fun(delayMillis: Number) {
    // The delay and block values are passed on as Number, with no conversion or range check in
    // this file.
    XtfUmengNativeTest.triggerProcessCrashWithDelay(delayMillis)
}
/**
 * 触发主线程 ANR 测试
 */
val UMAPMTriggerANR = fun() {
    XtfUmengNativeTest.triggerMainThreadAnr()
}
/**
 * 触发主线程 ANR 测试，并指定阻塞时间
 * @param blockMillis 主线程阻塞毫秒数
 */
val UMAPMTriggerANRWithBlockMillis = fun(blockMillis: Number) {
    XtfUmengNativeTest.triggerMainThreadAnrWithBlockMillis(blockMillis)
}
/**
 * 手动结束进程前调用
 */
val UMonKillProcess = fun() {
    MobclickAgent.onKillProcess(UTSAndroid.getAppContext()!!)
}
/**
 * 设置用户身份标识
 * @param puid
 */
val UMonProfileSignIn = fun(puid: String) {
    MobclickAgent.onProfileSignIn(puid)
}
/**
 * 设置用户身份标识
 * @param provider
 * @param puid
 */
val UMonProfileSignIns = fun(provider: String, puid: String) {
    MobclickAgent.onProfileSignIn(provider, puid)
}
/**
 * 设置用户身份标识
 * @param puid
 * @param provider
 */
val UMonProfileSignInWithProvider = fun(puid: String, provider: String) {
    // This makes the same SDK call as UMonProfileSignIns but takes its parameters in reverse
    // order. Both pass provider first to onProfileSignIn.
    MobclickAgent.onProfileSignIn(provider, puid)
}
/**
 * 登出时调用
 */
val UMonProfileSignOff = fun() {
    MobclickAgent.onProfileSignOff()
}
/**
 * 添加手机号
 * @param mobile
 */
val UMuserProfileMobile = fun(mobile: String) {
    MobclickAgent.userProfileMobile(mobile)
}
/**
 * 添加email
 * @param email
 */
val UMuserProfileEMail = fun(email: String) {
    MobclickAgent.userProfileEMail(email)
}
/**
 * 添加自定义属性
 * @param key
 * @param value
 */
val UMuserProfile = fun(key: String, value: String) {
    MobclickAgent.userProfile(key, value)
}
/**
 * 开始记录页面
 * @param viewName
 */
val UMonPageStart = fun(viewName: String) {
    MobclickAgent.onPageStart(viewName)
}
/**
 * 结束记录页面
 * @param viewName
 */
val UMonPageEnd = fun(viewName: String) {
    MobclickAgent.onPageEnd(viewName)
}
/**
 * 无键值对事件
 * @param eventID
 */
val UMonEvent = fun(eventID: String) {
    MobclickAgent.onEvent(UTSAndroid.getAppContext()!!, eventID)
}
/**
 * 带键值对事件
 * @param eventID
 * @param key
 * @param value
 */
val UMonEventObject = fun(eventID: String, key: UTSArray<String>, value: UTSArray<String>) {
    // Keys and values are paired by index, so unequal lengths cannot be matched up. The mismatch
    // is logged, and no event is sent.
    if (!numberEquals(key.length, value.length)) {
        console.error("xtf-umeng: event keys and values length mismatch")
        return
    }
    // Pairs are copied into the map in index order, and a repeated key keeps the last value. For
    // example, keys [a, b, a] with values [1, 2, 3] give {a=3, b=2}. Empty arrays pass the length
    // check and send the event with an empty map.
    val map = mutableMapOf<String, String>()
    var i: Number = 0
    // The counter is a UTS Number, so it is converted with toInt() for indexing.
    while (i < key.length) {
        map[key[i.toInt()]] = value[i.toInt()]
        i++
    }
    // toMap passes the SDK a new read-only map rather than the mutable one built above.
    MobclickAgent.onEventObject(UTSAndroid.getAppContext()!!, eventID, map.toMap())
}

/**
 * 用户同意隐私政策之后，调用该方法，传入同意授权结果。
 * @param hasGrantedPrivacy
 */
val UMsubmitPolicyGrantResult = fun(hasGrantedPrivacy: Boolean) {
    UMConfigure.submitPolicyGrantResult(UTSAndroid.getAppContext()!!, hasGrantedPrivacy)
}

/**
 * 是否获取IMSI
 * @param isEnableImsi
 */
val UMenableImsiCollection = fun(isEnableImsi: Boolean) {
    UMConfigure.enableImsiCollection(isEnableImsi)
}

/**
 * 是否获取ICCID
 * @param isEnableIccid
 */
val UMenableIccidCollection = fun(isEnableIccid: Boolean) {
    UMConfigure.enableIccidCollection(isEnableIccid)
}

/**
 * 是否获取IMEI
 * @param isEnableImei
 */
val UMenableImeiCollection = fun(isEnableImei: Boolean) {
    UMConfigure.enableImeiCollection(isEnableImei)
}

/**
 * 是否获取WiFi Mac地址
 * @param isEnableWifiMac
 */
val UMenableWiFiMacCollection = fun(isEnableWifiMac: Boolean) {
    UMConfigure.enableWiFiMacCollection(isEnableWifiMac)
}

/**
 * oaid 获取结果监听，oaid 为空时回传全零值
 * @param callback 接收 oaid 的回调
 */

class MyOnGetOaidListener(private val callback: (oaid: String) -> Unit) : OnGetOaidListener {
    /**
     * The SDK may report null here. Both branches call the callback, so the non-null String
     * callback is always invoked, with a fixed constant when the SDK gives null.
     */
    override fun onGetOaid(oaid: String?) {
        if (oaid != null)
            callback(oaid)
        else
            callback("00000000-0000-0000-0000-000000000000")
    }
}
/**
 * 获取oaid，获取失败时忽略异常
 */
val onUMgetOaid = fun(callback: (oaid: String) -> Unit) {
    // getOaid reports through the listener rather than by return value. Any Exception thrown by
    // this call itself is caught here and not passed on to the caller.
    try {
        UMConfigure.getOaid(UTSAndroid.getAppContext()!!, MyOnGetOaidListener(callback))
    } catch (e: Exception) {
    }
}

val getUMIDString = fun(): String {
    // A null UMID from the SDK becomes an empty string, so the declared String return type holds.
    // The value is also logged before it is returned.
    val str: String = UMConfigure.getUMIDString(UTSAndroid.getAppContext()!!) ?: ""
    console.log(str)
    return str
}

fun createAPMConfig(enableANR: Boolean, enableNativeCrash: Boolean, enableMemory: Boolean, enableLaunch: Boolean, enablePagePerf: Boolean, paTimeoutMillis: Number): Bundle {
    // These key strings are passed to UMCrash.initConfig as they stand, so each must match the
    // spelling that call reads.
    val config: Bundle = Bundle()
    config.putBoolean("enableANRLog", enableANR)
    config.putBoolean("enableNativeLog", enableNativeCrash)
    config.putBoolean("enableMemLog", enableMemory)
    config.putBoolean("enableLaunchLog", enableLaunch)
    config.putBoolean("enablePaLog", enablePagePerf)
    // The timeout is stored as a long, truncated the same way as the setPaTimeoutTime call in
    // initUMAPM.
    config.putLong("pa_timeout_time", paTimeoutMillis.toLong())
    return config
}

/**
 * 供 JS 调用的方法，统一以 ByJs 结尾
 */
fun UMpreInitByJs(key: String, channel: String) { UMpreInit(key, channel) }
/**
 * Each ByJs function forwards its arguments unchanged, in the same order, to the matching function
 * value above.
 */
fun initUMByJs(key: String, channel: String) { initUM(key, channel) }
fun UMsetDebugLogEnabledByJs(flag: Boolean) { UMsetDebugLogEnabled(flag) }
fun UMsetProcessEventByJs(flag: Boolean) { UMsetProcessEvent(flag) }
fun UMsetPageCollectionModeAutoByJs() { UMsetPageCollectionModeAuto() }
fun UMsetPageCollectionModeManualByJs() { UMsetPageCollectionModeManual() }
fun initUMAPMByJs(appKey: String, channel: String, debug: Boolean, enableANR: Boolean, enableNativeCrash: Boolean, enableMemory: Boolean, enableLaunch: Boolean, enablePagePerf: Boolean, paTimeoutMillis: Number) { initUMAPM(appKey, channel, debug, enableANR, enableNativeCrash, enableMemory, enableLaunch, enablePagePerf, paTimeoutMillis) }
fun UMAPMSetDebugByJs(flag: Boolean) { UMAPMSetDebug(flag) }
fun UMAPMEnableANRLogByJs(flag: Boolean) { UMAPMEnableANRLog(flag) }
fun UMAPMEnableNativeLogByJs(flag: Boolean) { UMAPMEnableNativeLog(flag) }
fun UMAPMEnableMemoryMonitorByJs(flag: Boolean) { UMAPMEnableMemoryMonitor(flag) }
fun UMAPMEnableKillProcessAfterCrashByJs(flag: Boolean) { UMAPMEnableKillProcessAfterCrash(flag) }
fun UMAPMSetPaTimeoutTimeByJs(timeoutMillis: Number) { UMAPMSetPaTimeoutTime(timeoutMillis) }
fun UMAPMAddCustomInfoByJs(key: String, value: String) { UMAPMAddCustomInfo(key, value) }
fun UMAPMGenerateCustomLogByJs(message: String, logType: String) { UMAPMGenerateCustomLog(message, logType) }
fun UMAPMTriggerNativeCrashByJs() { UMAPMTriggerNativeCrash() }
fun UMAPMTriggerNativeCrashWithDelayByJs(delayMillis: Number) { UMAPMTriggerNativeCrashWithDelay(delayMillis) }
fun UMAPMTriggerANRByJs() { UMAPMTriggerANR() }
fun UMAPMTriggerANRWithBlockMillisByJs(blockMillis: Number) { UMAPMTriggerANRWithBlockMillis(blockMillis) }
fun UMonKillProcessByJs() { UMonKillProcess() }
fun UMonProfileSignInByJs(ID: String) { UMonProfileSignIn(ID) }
fun UMonProfileSignInsByJs(Provider: String, ID: String) { UMonProfileSignIns(Provider, ID) }
/**
 * Like the value it wraps, this takes ID before Provider, which is the reverse of
 * UMonProfileSignInsByJs.
 */
fun UMonProfileSignInWithProviderByJs(ID: String, Provider: String) { UMonProfileSignInWithProvider(ID, Provider) }
fun UMonProfileSignOffByJs() { UMonProfileSignOff() }
fun UMuserProfileMobileByJs(mobile: String) { UMuserProfileMobile(mobile) }
fun UMuserProfileEMailByJs(email: String) { UMuserProfileEMail(email) }
fun UMuserProfileByJs(key: String, value: String) { UMuserProfile(key, value) }
fun UMonPageStartByJs(viewName: String) { UMonPageStart(viewName) }
fun UMonPageEndByJs(viewName: String) { UMonPageEnd(viewName) }
fun UMonEventByJs(eventID: String) { UMonEvent(eventID) }
fun UMonEventObjectByJs(eventID: String, key: UTSArray<String>, value: UTSArray<String>) { UMonEventObject(eventID, key, value) }
fun UMsubmitPolicyGrantResultByJs(flag: Boolean) { UMsubmitPolicyGrantResult(flag) }
fun UMenableImsiCollectionByJs(flag: Boolean) { UMenableImsiCollection(flag) }
fun UMenableIccidCollectionByJs(flag: Boolean) { UMenableIccidCollection(flag) }
fun UMenableImeiCollectionByJs(flag: Boolean) { UMenableImeiCollection(flag) }
fun UMenableWiFiMacCollectionByJs(flag: Boolean) { UMenableWiFiMacCollection(flag) }
// 复用回调上缓存的 JS 函数，首次调用时创建并缓存
fun onUMgetOaidByJs(callback: UTSCallback) {
    // fnJS is loosely typed, so whichever branch is chosen is cast to the String callback type
    // that onUMgetOaid expects.
    return onUMgetOaid(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        // The wrapper forwards each oaid it receives to callback.invoke.
        callback.fnJS = fun(oaid: String) {
            callback.invoke(oaid)
        }
        callback.fnJS
    } as (oaid: String) -> Unit)
}
// 直接获取值的函数
fun getUMIDStringByJs(): String { return getUMIDString() }
