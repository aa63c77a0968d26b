/*
 * Runs app code under Robolectric from a text file of commands, printing what each one caused. run
 * reads the file and skips blank and # lines. call dispatches each remaining line on its first
 * word: it calls module or static methods by reflection, or it simulates device input such as
 * permission answers, GPS, locations, time, notifications and pages. After every line, idle drains
 * the main looper and report prints the services, activities, notifications and log entries that
 * appeared. Started and stopped service intents that report collects wait in two lists until a
 * later "services" line hands them to runServices. The current Page, the last seen notifications
 * and the log position persist from line to line.
 */
package app.elnedor.yld.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.amap.api.maps.KeptStateRenderer;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.MyLocationStyle;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXMapComponent;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.js.map.amap.JsMapManager;
import io.dcloud.js.map.amap.JsMapView;
import io.dcloud.js.map.amap.adapter.DHMapView;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example host: does what the uni-app runtime and a phone do, one line of a call file at a
 * time (README), and prints what each line did. It is not a test and asserts nothing.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(shadows = {ShadowGpsLocationManager.class, ShadowSignalProcess.class})
public class ExampleHost {
    /** A page: its activity, its SDK instance and the modules built for it. */
    private class Page {
        /**
         * setup drives the activity through create, start and resume, so modules built for this
         * page see a resumed activity.
         */
        final Activity activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        /**
         * Keyed by jsId for vue pages and by the id attribute for nvue pages; insertion order is
         * the order map-state prints them in.
         */
        final Map<String, KeptStateRenderer> maps = new LinkedHashMap<>();
        /**
         * One instance per module class per page, so later lines that name the same class reach
         * the same object and its state; a new Page starts with none.
         */
        final Map<Class<?>, Object> modules = new HashMap<>();
        final AbsSDKInstance instance;

        Page(String instanceId) {
            // Global events that modules fire are printed here rather than delivered to a script
            // runtime.
            instance = new AbsSDKInstance(activity, instanceId) {
                @Override
                public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                    print("global event " + eventName + " " + JSON.toJSONString(params));
                }
            };
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Controllers of services this host created and has not destroyed, keyed by class name;
    // runServices publishes this key set as the ActivityManager running-service list.
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    // Filled by report and consumed, then cleared, by the next "services" line, so a startService
    // only takes effect once the calls file says so.
    private final List<Intent> startedServices = new ArrayList<>();
    private final List<Intent> stoppedServices = new ArrayList<>();
    // The notifications seen at the last report, by id; replaced wholesale each report and
    // compared by object identity to spot new posts.
    private Map<Integer, Notification> notifications = new HashMap<>();
    private Page page;
    // How many ShadowLog entries have already been printed; it only grows, so each entry prints
    // once.
    private int logIndex;

    @Test
    public void run() throws Exception {
        // Lines before any vue-page or nvue-page line act on this page with instance id "1".
        page = new Page("1");
        // The path comes from the system property "calls", falling back to example/calls.txt; the
        // whole file is read before the first line runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // A limit of 4 keeps the fourth word as the untouched rest of the line, so JSON
                // with spaces survives: "module a.B f [1, 2]" gives w[3] = "[1, 2]".
                String[] words = line.split("\\s+", 4);
                call(words, line);
            } catch (Throwable e) {
                // Reflective calls wrap the app's exception in InvocationTargetException, so the
                // cause is printed instead; an error line does not stop the run.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                print("error " + cause);
            }
            // idle and report run after every line, including failed ones, so side effects of a
            // partly completed call are still printed.
            idle();
            report();
        }
    }

    private void call(String[] w, String line) throws Exception {
        switch (w[0]) {
            case "module": {
                // module: the class is built through its public no-argument constructor only on
                // first use in this page; the JSON arguments are the fourth word, or none when
                // absent.
                Class<?> type = Class.forName(w[1]);
                Object module = page.modules.get(type);
                if (module == null) {
                    module = type.getConstructor().newInstance();
                    // The page's SDK instance is set before the first call, since module methods
                    // may reach the activity through it.
                    if (module instanceof UniModule) ((UniModule) module).mUniSDKInstance = page.instance;
                    page.modules.put(type, module);
                }
                invoke(module, type, w[2], args(w, 3), true);
                break;
            }
            case "static":
                // static: the fourth word holds the JSON arguments, and only a static method of
                // that name is accepted.
                invoke(null, Class.forName(w[1]), w[2], args(w, 3), false);
                break;
            case "uts":
                // uts: the class is fixed, w[1] names the function, and everything after the first
                // two words is the JSON argument list.
                invoke(null, Class.forName("uts.sdk.modules.xtfUmeng.IndexKt"), w[1], rest(line, 2), false);
                break;
            case "hook":
                // hook: a fresh instance of the class gets the named method called with the
                // Application.
                Class.forName(w[1]).getMethod(w[2], Application.class).invoke(Class.forName(w[1]).getConstructor().newInstance(), app);
                break;
            case "permission": {
                ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
                // Answers the activity's most recent permission request; with none recorded the
                // line fails.
                if (request == null) throw new IllegalStateException("no permission request");
                boolean grant = w[1].equals("grant");
                // Results start as all zeros, which is PERMISSION_GRANTED; a deny fills them with
                // -1, PERMISSION_DENIED.
                int[] results = new int[request.requestedPermissions.length];
                // Granting also records the permissions on the application shadow, so later
                // permission checks by app code answer granted.
                if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
                else java.util.Arrays.fill(results, -1);
                print("permission " + String.join(",", request.requestedPermissions) + (grant ? " granted" : " denied"));
                // as a device does once answered: the activity may ask again
                org.robolectric.util.ReflectionHelpers.setField(page.activity, "mHasCurrentPermissionsRequest", false);
                // Every UniModule of the page gets the result, not only the one that asked; the
                // request code is what lets a module tell its own request apart.
                for (Object module : page.modules.values()) {
                    if (module instanceof UniModule)
                        ((UniModule) module).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                break;
            }
            case "services":
                runServices();
                break;
            case "gps":
                // Any word other than "on" turns the GPS provider off.
                shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, w[1].equals("on"));
                break;
            case "fix": {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(w[1]));
                location.setLongitude(Double.parseDouble(w[2]));
                // The optional fourth word is a JSON object; keys it lacks read as 0, except
                // accuracy, which defaults to 5 metres.
                JSONObject more = w.length > 3 ? JSON.parseObject(w[3]) : new JSONObject();
                location.setSpeed(more.getFloatValue("speed"));
                // Example: "fix 30.1 120.2" delivers speed 0, accuracy 5, altitude 0 and bearing 0
                // at that latitude and longitude.
                location.setAccuracy(more.containsKey("accuracy") ? more.getFloatValue("accuracy") : 5);
                location.setAltitude(more.getDoubleValue("altitude"));
                location.setBearing(more.getFloatValue("bearing"));
                location.setTime(System.currentTimeMillis());
                // The elapsed-realtime stamp comes from the Robolectric clock, which "wait" lines
                // advance, so fix ages computed from SystemClock stay consistent.
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(location);
                break;
            }
            case "provider-status":
                // provider-status: w[1] is the status code, and any JSON after the first two words
                // becomes the extras Bundle; without it the extras are null.
                gps().simulateStatus(LocationManager.GPS_PROVIDER, Integer.parseInt(w[1]), bundle(w.length > 2 ? JSON.parseObject(rest(line, 2)) : null));
                break;
            case "satellites":
                // satellites: the JSON array after the first word is handed to the GPS shadow,
                // which turns it into GpsStatus events.
                gps().simulateSatellites(JSON.parseArray(rest(line, 1)));
                break;
            case "wait": {
                long millis = Long.parseLong(w[1]);
                // Real time passes for at most one second, while the main looper clock advances by
                // the full amount: "wait 60000" sleeps 1000 ms and runs every main-thread task due
                // within 60 s.
                Thread.sleep(Math.min(millis, 1000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            }
            case "start-activity": {
                // The component is the class named by w[1]; any JSON after two words becomes its
                // extras through bundle.
                Intent intent = new Intent().setComponent(new ComponentName(app, w[1]));
                if (w.length > 2) intent.putExtras(bundle(JSON.parseObject(rest(line, 2))));
                @SuppressWarnings("unchecked")
                Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(w[1]), intent).setup().get();
                print("activity " + w[1] + " opened" + (activity.isFinishing() ? ", finished" : ""));
                break;
            }
            case "tap-notification":
                // Sends the content intent of the notification that the last report saw under this
                // id; an unknown id throws, and the error is printed.
                notifications.get(Integer.parseInt(w[1])).contentIntent.send();
                break;
            case "image": {
                // Writes a solid red PNG of width w[2] and height w[3] to the path w[1].
                Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            }
            case "vue-page": {
                // The new page's id derives from this host's identity hash; the previous page's
                // modules are dropped without onActivityDestroy, unlike close-page.
                page = new Page("vue-" + System.identityHashCode(this));
                FrameLayout root = new FrameLayout(page.activity);
                for (Object item : JSON.parseArray(rest(line, 1))) {
                    JSONObject map = (JSONObject) item;
                    // Each item gives uuid, jsId and an optional visible flag; the view is
                    // registered under the default boot app so lookups by uuid find a JsMapView
                    // for that jsId.
                    DHMapView view = new DHMapView(page.activity, map.getString("uuid"));
                    // A map is hidden only when visible is present and false.
                    if (map.containsKey("visible") && !map.getBooleanValue("visible")) view.setVisibility(android.view.View.GONE);
                    JsMapManager.getJsMapManager().putJsMapView(BaseInfo.sDefaultBootApp, view.mUUID, new JsMapView(map.getString("jsId")));
                    root.addView(view);
                    page.maps.put(map.getString("jsId"), view.renderer);
                }
                page.activity.setContentView(root);
                break;
            }
            case "nvue-page": {
                // nvue-page: w[1] is the page instance id, and each JSON item after two words
                // becomes the attributes of one map component.
                page = new Page(w[1]);
                WXVContainer root = new WXVContainer();
                for (Object item : JSON.parseArray(rest(line, 2))) {
                    WXMapComponent map = new WXMapComponent();
                    map.getAttrs().putAll((JSONObject) item);
                    root.addChild(map);
                    // The key is the component's id attribute, or "null" when the item has none.
                    page.maps.put(String.valueOf(map.getAttrs().get("id")), map.renderer);
                }
                // Registering the instance under w[1] lets AMapStyleNVueUtil.getNVueMap find these
                // maps by instance id and id attribute.
                WXSDKManager.getInstance().putSDKInstance(new WXSDKInstance(w[1], root));
                break;
            }
            case "close-page":
                // Modules are told the activity is destroyed before it finishes; the next lines
                // then act on a fresh page with id "next".
                for (Object module : page.modules.values())
                    if (module instanceof UniModule) ((UniModule) module).onActivityDestroy();
                page.activity.finish();
                page = new Page("next");
                break;
            case "map-state":
                // Prints the global terrain flag, then each map's kept state in the order the maps
                // were added, with values formatted by describe.
                print("terrain " + MapsInitializer.isTerrainEnable());
                for (Map.Entry<String, KeptStateRenderer> map : page.maps.entrySet()) {
                    StringBuilder state = new StringBuilder("map " + map.getKey() + " {");
                    for (Map.Entry<String, Object> kept : map.getValue().state.entrySet())
                        state.append(' ').append(kept.getKey()).append('=').append(describe(kept.getValue()));
                    print(state.append(" }").toString());
                }
                break;
            default:
                // An unknown first word throws, and run prints it as an error and continues with
                // the next line.
                throw new IllegalArgumentException("unknown line");
        }
    }

    /** Calls the method by name as the bridge does: JSON arguments in order, a printing callback for each callback. */
    private void invoke(Object target, Class<?> type, String name, String json, boolean module) throws Exception {
        // Null or empty JSON means no positional values; only callbacks and Context can then be
        // filled.
        JSONArray values = json == null || json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
        // getMethods includes inherited public methods and has no defined order; the first one
        // whose name matches wins, and it must carry @UniJSMethod for modules or be static
        // otherwise.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || (module ? !method.isAnnotationPresent(UniJSMethod.class)
                    : !Modifier.isStatic(method.getModifiers()))) continue;
            Type[] types = method.getGenericParameterTypes();
            Object[] args = new Object[types.length];
            int next = 0;
            // Callbacks and Context are injected without consuming a JSON value, and every other
            // parameter takes the next value. Once values run out, the remaining parameters stay
            // null: f(String, UniJSCallback) with ["a"] gets "a" and a printing callback.
            for (int i = 0; i < types.length; i++) {
                Class<?> param = method.getParameterTypes()[i];
                if (param == UniJSCallback.class) args[i] = callback(name);
                else if (param == UTSCallback.class) args[i] = utsCallback(name);
                else if (param == Context.class) args[i] = app;
                else if (next >= values.size()) continue;
                else if (param == UTSArray.class) args[i] = new UTSArray<>(values.getJSONArray(next++));
                else if (param == Number.class) args[i] = (Number) values.get(next++);
                else args[i] = TypeUtils.cast(values.get(next++), types[i], ParserConfig.getGlobalInstance());
            }
            Object result = method.invoke(target, args);
            // Non-void results are printed as JSON, a null result as "null"; the loop stops at the
            // first match.
            if (method.getReturnType() != void.class) print("return " + JSON.toJSONString(result));
            return;
        }
        // No public method matched the name and the module or static rule.
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    // Both delivery styles print the same line tagged with the method name, so a callback kept
    // alive prints once per call.
    private UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                print("callback " + name + " " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    // All arguments of one call print together as a single JSON array.
    private UTSCallback utsCallback(String name) {
        return new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                print("callback " + name + " " + JSON.toJSONString(args));
            }
        };
    }

    /** What the system does with the services the app started and stopped; keeps the running list true. */
    private void runServices() {
        // Stops are handled before starts, so a service both stopped and started in one batch is
        // destroyed and then created anew.
        for (Intent intent : stoppedServices) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            // A stop for a service this host never created still prints the line, but there is
            // nothing to destroy.
            if (controller != null) controller.destroy();
            print("service destroyed " + intent.getComponent().getClassName());
        }
        for (Intent intent : startedServices) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                // A service is created once per class name; later starts reuse the controller and
                // only deliver another start command.
                if (controller == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(name, controller);
                }
                // The start id passed is the number of services tracked at that moment, this one
                // included.
                controller.withIntent(intent).startCommand(0, services.size());
                Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
                print("service running " + name + (foreground == null ? "" : ", foreground " + describe(foreground)));
                // A service that called stopSelf during its start command is removed and destroyed
                // at once.
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    services.remove(name).destroy();
                    print("service stopped itself " + name);
                }
            } catch (Exception e) {
                // A failure in one service is printed and the remaining intents still run.
                print("error service " + name + " " + e);
            }
        }
        // Both queues are emptied, so each start or stop intent is handled by one "services" line
        // only.
        startedServices.clear();
        stoppedServices.clear();
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        // ActivityManager now lists exactly the services tracked here, which is what
        // ServiceUtil.isServiceRunning reads.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Lets queued main-thread work run, and tells how long a task held the main thread. */
    private void idle() {
        // The difference measures how far the Robolectric clock moved while queued main-thread
        // tasks ran; when nothing moved it, nothing prints.
        long before = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        long blocked = SystemClock.uptimeMillis() - before;
        if (blocked > 0) print("main thread blocked " + blocked + " ms");
    }

    /** Prints what the line made the app do: started and stopped services, activities, notifications, log. */
    private void report() {
        // Each loop drains the shadow's queue; started and stopped service intents are printed and
        // also saved for runServices.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; startedServices.add(intent))
            print("startService " + intent.getComponent().getClassName());
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; stoppedServices.add(intent))
            print("stopService " + intent.getComponent().getClassName());
        // Started activities are only printed as intent URIs, never launched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            print("startActivity " + intent.toUri(0));
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            now.put(posted.getId(), posted.getNotification());
            // A notification counts as posted when its id is new or when its Notification object
            // differs from the one seen last time, so a re-post with a new object prints again.
            if (notifications.get(posted.getId()) != posted.getNotification())
                print("notification posted #" + posted.getId() + " " + describe(posted.getNotification()));
        }
        // Ids from the previous report that are no longer active print as cancelled.
        for (Integer id : notifications.keySet()) if (!now.containsKey(id)) print("notification cancelled #" + id);
        notifications = now;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            if (item.tag.equals("LifecycleMonitor") || item.tag.equals("OverlayConfig")) continue;
            // Only entries after logIndex print, and two noisy tags are skipped. The level letter
            // is type minus 2: Log.INFO (4) gives index 2, 'I', and Log.ASSERT (7) gives 'A'.
            print("log " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg);
        }
    }

    // Notifications, location styles and icons get field summaries; a MyLocationStyle's icon goes
    // through describe again, and a null reaches the last line and prints "null". Other scalars
    // print as they are and anything else as JSON.
    private static String describe(Object value) {
        if (value instanceof Notification) {
            Notification n = (Notification) value;
            return "{title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ", text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + ", ticker=" + n.tickerText + ", channel=" + n.getChannelId() + ", icon=" + n.getSmallIcon().getResId()
                    + ", ongoing=" + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) + ", tap=" + (n.contentIntent != null) + "}";
        }
        if (value instanceof MyLocationStyle) {
            MyLocationStyle s = (MyLocationStyle) value;
            return "{type=" + s.getMyLocationType() + ", interval=" + s.getInterval() + ", anchor=" + s.getAnchorU() + "," + s.getAnchorV()
                    + ", fill=" + Integer.toHexString(s.getRadiusFillColor()) + ", stroke=" + Integer.toHexString(s.getStrokeColor())
                    + ", strokeWidth=" + s.getStrokeWidth() + ", show=" + s.isMyLocationShowing() + ", icon=" + describe(s.getMyLocationIcon()) + "}";
        }
        if (value instanceof BitmapDescriptor) {
            BitmapDescriptor icon = (BitmapDescriptor) value;
            return "icon " + icon.getWidth() + "x" + icon.getHeight();
        }
        return value == null || value instanceof Number || value instanceof Boolean || value instanceof String ? String.valueOf(value) : JSON.toJSONString(value);
    }

    // Returns the location manager's shadow as the custom class registered in @Config, which adds
    // simulateStatus and simulateSatellites.
    private ShadowGpsLocationManager gps() {
        return Shadow.extract(locationManager);
    }

    // Only Integer and Boolean keep their types; anything else is stored as its string form, so
    // {"a":1,"b":2.5} gives int a=1 and string b="2.5". A null object gives a null Bundle.
    private static Bundle bundle(JSONObject json) {
        if (json == null) return null;
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) bundle.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Boolean) bundle.putBoolean(entry.getKey(), (Boolean) value);
            else bundle.putString(entry.getKey(), String.valueOf(value));
        }
        return bundle;
    }

    // The word at index, or null when the line has fewer words.
    private static String args(String[] words, int index) {
        return words.length > index ? words[index] : null;
    }

    // Returns the text after the first given number of words with its inner spaces kept, so
    // rest("satellites [ {} ]", 1) is "[ {} ]"; it is null when the line has no more words. Lines
    // are trimmed first, so there is no leading empty part.
    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        return parts.length > words ? parts[words] : null;
    }

    // The two-space indent sets output apart from the "> " echo of the line that caused it.
    private static void print(String text) {
        System.out.println("  " + text);
    }
}
