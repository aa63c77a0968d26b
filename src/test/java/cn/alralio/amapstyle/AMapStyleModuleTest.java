/*
 * Checks that AMapStyleModule.setMapStyle finds the target map and copies each style option onto
 * it, reading the result back from the renderer state of the map view. Vue pages are modelled as
 * DHMapView children of a real activity's content view, linked to JS ids through JsMapManager.
 * Nvue pages are modelled as WXMapComponent children of a registered WXSDKInstance. Options are
 * fastjson objects, so the tests pass lenient JSON with unquoted keys. Terrain is switched through
 * the static MapsInitializer, which is why it is reset after every test.
 */
package cn.alralio.amapstyle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.FrameLayout;
import com.alibaba.fastjson.JSON;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.*;
import com.taobao.weex.*;
import com.taobao.weex.ui.component.*;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.js.map.amap.*;
import io.dcloud.js.map.amap.adapter.DHMapView;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AMapStyleModuleTest {
  private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
  private final ViewGroup content = page.findViewById(android.R.id.content);
  /**
   * The Vue-path module, whose instance id p1 is not registered with WXSDKManager in these tests.
   */
  private final AMapStyleModule vue = module("p1");

  private AMapStyleModule module(String instanceId) {
    AMapStyleModule module = new AMapStyleModule();
    // Global events are dropped, so only renderer state is checked.
    module.mUniSDKInstance = new AbsSDKInstance(page, instanceId) {
      @Override public void fireGlobalEventCallback(String event, Map<String, Object> params) {}
    };
    return module;
  }

  private DHMapView map(ViewGroup parent, String uuid, String jsId) {
    DHMapView view = new DHMapView(page, uuid);
    parent.addView(view);
    // Only views given a JS id are registered, under the default boot app, and that registration
    // is what lets a mapId option match them; u5 below stays unregistered.
    if (jsId != null) JsMapManager.getJsMapManager().putJsMapView(BaseInfo.sDefaultBootApp, uuid, new JsMapView(jsId));
    return view;
  }

  /**
   * Applies the options through the Vue module and returns the view's renderer state, which holds
   * only the options that reached it; an empty map means nothing was applied.
   */
  private Map<String, Object> style(DHMapView view, String options) {
    vue.setMapStyle(JSON.parseObject(options));
    return view.renderer.state;
  }

  @After public void terrainOff() {
    MapsInitializer.setTerrainEnable(false);
  }

  @Test public void appStartThenVuePageMapGetsEveryOption() {
    new AMapStyleAppProxy().onCreate(page.getApplication());
    new AMapStyleAppProxy().onSubProcessCreate(page.getApplication());
    Map<String, Object> s = style(map(content, "u1", "map1"), "{mapId:'map1',myLocationEnabled:true,showIndoorMap:true,mapType:2,"
        + "trafficEnabled:true,mapLanguage:'en',customMapStyle:{styleId:'s'},myLocationStyle:"
        + "{myLocationType:1,radiusFillColor:'#10FF0000',strokeColor:'#FF00FF00',strokeWidth:2}}");
    MyLocationStyle l = (MyLocationStyle) s.get("MyLocationStyle");
    // Colours arrive as #AARRGGBB strings and come back as ints, so '#10FF0000' becomes
    // 0x10FF0000, and the integer strokeWidth 2 comes back as 2f.
    assertEquals(Arrays.asList(true, true, 2, true, "en", "s", 1, 0x10FF0000, 0xFF00FF00, 2f),
        Arrays.asList(s.get("MyLocationEnabled"), s.get("IndoorEnabled"), s.get("MapType"), s.get("TrafficEnabled"), s.get("MapLanguage"),
            ((CustomMapStyleOptions) s.get("CustomMapStyle")).getStyleId(), l.getMyLocationType(), l.getRadiusFillColor(),
            l.getStrokeColor(), l.getStrokeWidth()));
  }

  @Test public void nvuePageMapFoundByInstanceAndId() {
    WXVContainer root = new WXVContainer();
    WXMapComponent other = new WXMapComponent(), map = new WXMapComponent();
    root.addChild(other);
    root.addChild(map);
    map.getAttrs().put("id", "m2");
    WXSDKManager.getInstance().putSDKInstance(new WXSDKInstance("n1", root));
    module("n1").setMapStyle(JSON.parseObject("{mapId:'m2',mapType:3}"));
    // Only the component whose id attribute is m2 is styled; its sibling keeps an empty state.
    assertEquals("{MapType=3}{}", map.renderer.state + "" + other.renderer.state);
  }

  @Test public void vueLookupTakesTheLastVisibleMatch() {
    map(content, "u1", "map1");
    DHMapView last = map(content, "u3", "map1");
    ViewGroup hidden = new FrameLayout(page);
    content.addView(hidden);
    hidden.setVisibility(View.INVISIBLE);
    map(hidden, "u4", "map1");
    DHMapView unknown = map(content, "u5", null);
    // Of the three views with JS id map1, u4 sits in an INVISIBLE parent and u1 was added first,
    // so u3 is the one styled.
    assertEquals("{MapType=1}", style(last, "{mapId:'map1',mapType:1}").toString());
    // With no mapId the style goes to u5, the last view added and the one with no JS id.
    assertEquals("{MapType=4}", style(unknown, "{mapType:4}").toString());
  }

  private Bitmap icon(DHMapView view, String icon) {
    return ((MyLocationStyle) style(view, "{mapId:'map1',myLocationStyle:{myLocationIcon:{" + icon + "}}}")
        .get("MyLocationStyle")).getMyLocationIcon().getBitmap();
  }

  @Test public void iconTakesImageOverHueOverDefault() throws Exception {
    DHMapView view = map(content, "u1", "map1");
    File png = File.createTempFile("icon", ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Bitmap scaled = icon(view, "image:'" + png + "',hue:120,imageWidth:20,imageHeight:30");
    // A 20x30 size scales the 10x10 file even when a hue is also given, while a width of 0.5
    // leaves it at 10x10.
    Bitmap unscaled = icon(view, "image:'" + png + "',imageWidth:0.5,imageHeight:30");
    assertEquals("20x30 10x10", scaled.getWidth() + "x" + scaled.getHeight() + " " + unscaled.getWidth() + "x" + unscaled.getHeight());
    Bitmap marker = BitmapDescriptorFactory.defaultMarker().getBitmap(), hue = BitmapDescriptorFactory.defaultMarker(120).getBitmap();
    // A missing image file falls back to the default marker rather than to the hue, and so do
    // empty icon options.
    assertTrue(icon(view, "image:'" + png + ".missing',hue:120").sameAs(marker) && icon(view, "").sameAs(marker));
    // Only a hue with no image tints the marker.
    assertTrue(icon(view, "hue:120").sameAs(hue) && !hue.sameAs(marker));
  }

  @Test public void nullOptionsNoMatchAndRefusedColourLeaveTheMap() {
    DHMapView view = map(content, "u1", "map1");
    vue.setMapStyle(null);
    assertFalse(MapsInitializer.isTerrainEnable());
    // An unmatched mapId still switches terrain on globally but styles no map.
    assertTrue(style(view, "{mapId:'none',terrainEnable:true,mapType:2}").isEmpty() && MapsInitializer.isTerrainEnable());
    assertThrows(IllegalArgumentException.class,
        () -> style(view, "{mapId:'map1',myLocationEnabled:true,myLocationStyle:{strokeColor:'FF0000'},mapType:2}"));
    // The colour without '#' throws; myLocationEnabled, given before it, was already applied,
    // while mapType, given after it, was not.
    assertEquals("{MyLocationEnabled=true}", view.renderer.state.toString());
  }
}
