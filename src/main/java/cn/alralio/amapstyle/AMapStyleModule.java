/*
 * Exposes one JS-callable method that finds an AMap on the current page and applies style options
 * from a JSON object to it. The map is looked up first among nvue maps for this SDK instance, then
 * among vue map views under the activity's content view; if neither matches, nothing changes.
 * Helpers convert nested objects: location style into MyLocationStyle and icon specs into
 * BitmapDescriptor. Sizes given in dp are turned into pixels using the instance context's display
 * metrics.
 */
package cn.alralio.amapstyle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;

import cn.alralio.amapstyle.util.ConvertUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.taobao.weex.ui.AMapStyleNVueUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.js.map.amap.AMapStyleVueUtil;
import io.dcloud.js.map.amap.adapter.DHMapView;

public class AMapStyleModule extends UniModule {

  @UniJSMethod
  public void setMapStyle(JSONObject options) {
    if (options == null) return;
    // terrainEnable is a global SDK setting applied before the map lookup, so it still takes
    // effect when no map matches mapId.
    if (options.containsKey("terrainEnable")) MapsInitializer.setTerrainEnable(options.getBooleanValue("terrainEnable"));
    String mapId = options.getString("mapId");
    AMap aMap = AMapStyleNVueUtil.getNVueMap(mUniSDKInstance.getInstanceId(), mapId);
    // Falls back to the vue view tree when no nvue map is registered for this instance and id.
    if (aMap == null) aMap = getVueMap(mapId);
    if (aMap == null) return;
    if (options.containsKey("myLocationEnabled"))
      aMap.setMyLocationEnabled(options.getBooleanValue("myLocationEnabled"));
    if (options.containsKey("myLocationStyle"))
      aMap.setMyLocationStyle(convertToMyLocationStyle(options.getJSONObject("myLocationStyle")));
    if (options.containsKey("showIndoorMap")) aMap.showIndoorMap(options.getBooleanValue("showIndoorMap"));
    if (options.containsKey("mapType")) aMap.setMapType(options.getIntValue("mapType"));
    if (options.containsKey("trafficEnabled"))
      aMap.setTrafficEnabled(options.getBooleanValue("trafficEnabled"));
    if (options.containsKey("mapLanguage")) aMap.setMapLanguage(options.getString("mapLanguage"));
    // fastjson maps the JSON onto CustomMapStyleOptions by bean property, so its keys must match
    // that class's property names.
    if (options.containsKey("customMapStyle")) aMap.setCustomMapStyle(JSON.toJavaObject(options.getJSONObject("customMapStyle"), CustomMapStyleOptions.class));
  }

  /**
   * Returns null when the instance context is not an Activity, because the content view is reached
   * through it, or when no map view matches mapId.
   */
  private AMap getVueMap(String mapId) {
    if (!(mUniSDKInstance.getContext() instanceof Activity)) return null;
    DHMapView mapView =
        AMapStyleVueUtil.findMapView(((Activity) mUniSDKInstance.getContext()).findViewById(android.R.id.content), mapId);
    if (mapView == null) return null;
    return mapView.getMap();
  }

  /**
   * Always returns a style object; a null input yields a default MyLocationStyle with nothing set.
   */
  private MyLocationStyle convertToMyLocationStyle(JSONObject styleObject) {
    MyLocationStyle style = new MyLocationStyle();
    if (styleObject == null) return style;
    // The anchor is set only when both U and V are given; one alone is ignored.
    if (styleObject.containsKey("anchorU") && styleObject.containsKey("anchorV"))
      style.anchor(styleObject.getFloatValue("anchorU"), styleObject.getFloatValue("anchorV"));
    if (styleObject.containsKey("interval")) style.interval(styleObject.getIntValue("interval"));
    if (styleObject.containsKey("myLocationIcon"))
      style.myLocationIcon(convertToBitmapDescriptor(styleObject.getJSONObject("myLocationIcon")));

    if (styleObject.containsKey("myLocationType")) style.myLocationType(styleObject.getIntValue("myLocationType"));
    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
    // IllegalArgumentException for strings it cannot parse.
    if (styleObject.containsKey("radiusFillColor"))
      style.radiusFillColor(Color.parseColor(styleObject.getString("radiusFillColor")));
    if (styleObject.containsKey("showMyLocation"))
      style.showMyLocation(styleObject.getBooleanValue("showMyLocation"));
    if (styleObject.containsKey("strokeColor"))
      style.strokeColor(Color.parseColor(styleObject.getString("strokeColor")));
    // strokeWidth is read as an integer dp value and converted, e.g. 2 dp at density 3.0 gives 6
    // px.
    if (styleObject.containsKey("strokeWidth")) style.strokeWidth(dp2px(styleObject.getIntValue("strokeWidth")));
    return style;
  }

  /**
   * Picks an icon in priority order: an image, optionally scaled and rounded; then a hue-tinted
   * default marker; then the plain default marker.
   */
  private BitmapDescriptor convertToBitmapDescriptor(JSONObject markerObject) {
    // {"imageHeight":20,"imageWidth":44} 通过宽高设置缩放图标大小
    // {"image":"image/markerImage.png"}
    if (markerObject == null) return BitmapDescriptorFactory.defaultMarker();
    if (markerObject.containsKey("image")) {
      String markerImage = markerObject.getString("image");
      Bitmap bitmap = ConvertUtil.convertToBitmap(markerImage);
      // An image that cannot be loaded falls back to the default marker instead of failing.
      if (bitmap == null) return BitmapDescriptorFactory.defaultMarker();
      // Scaling needs both dimensions present and positive as integers, e.g. imageWidth 44 and
      // imageHeight 20 at density 2.0 scale to 88 x 40 px.
      if (markerObject.containsKey("imageWidth") && markerObject.containsKey("imageHeight") && markerObject.getIntValue("imageWidth") > 0 &&
          markerObject.getIntValue("imageHeight") > 0) {
        int imageWidth = dp2px(markerObject.getFloatValue("imageWidth"));
        int imageHeight = dp2px(markerObject.getFloatValue("imageHeight"));
        Bitmap scaledBitmap = ConvertUtil.imageScale(bitmap, imageWidth, imageHeight);
        // Rounding is applied after scaling, so the radius is measured against the final pixel
        // size.
        if (markerObject.containsKey("cornerRadius")) {
          float cornerRadius = dp2px(markerObject.getFloatValue("cornerRadius"));
          return BitmapDescriptorFactory.fromBitmap(ConvertUtil.imageRoundCorner(scaledBitmap, cornerRadius));
        }
        return BitmapDescriptorFactory.fromBitmap(scaledBitmap);
      }
      // Without usable dimensions the bitmap keeps its own size, with rounded corners only if a
      // radius is given.
      if (markerObject.containsKey("cornerRadius")) {
        float cornerRadius = dp2px(markerObject.getFloatValue("cornerRadius"));
        Bitmap radiusBitmap = ConvertUtil.imageRoundCorner(bitmap, cornerRadius);
        return BitmapDescriptorFactory.fromBitmap(radiusBitmap);
      }
      return BitmapDescriptorFactory.fromBitmap(bitmap);
    } else if (markerObject.containsKey("hue")) {
      return BitmapDescriptorFactory.defaultMarker(markerObject.getFloatValue("hue"));
    } else {
      return BitmapDescriptorFactory.defaultMarker();
    }
  }

  /**
   * Converts dp to px with the display density, and the int cast truncates, e.g. 1.5 dp at density
   * 2.0 gives 3 px, while 1.3 dp gives 2 px.
   */
  private int dp2px(float dpValue) {
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                                          mUniSDKInstance.getContext().getResources().getDisplayMetrics());
  }
}
