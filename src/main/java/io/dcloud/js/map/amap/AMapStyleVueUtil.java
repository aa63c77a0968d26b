/*
 * Walks Android view hierarchies to locate the map views that back uni-app map components. One
 * helper logs the tree depth first. The other searches it for a visible map view, optionally
 * matched against the JS id that JsMapManager records for the view's UUID in the default boot app.
 */
package io.dcloud.js.map.amap;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.js.map.amap.adapter.DHMapView;

public class AMapStyleVueUtil {

    /**
     * Logs each view with its depth and visibility, visiting children in index order. Hidden views
     * are still logged and descended into.
     */
    public static void printView(View rootView, int depth) {
        if (rootView != null) {
            Log.i("VueMap:", rootView.getClass().getSimpleName() + ", index:" + depth + ", visiable:" + rootView.getVisibility());
            if (rootView instanceof DHMapView) {
                String uuid = ((DHMapView) rootView).mUUID;
                JsMapView jsMapView = JsMapManager.getJsMapManager().getJsMapViewByUuid(BaseInfo.sDefaultBootApp, uuid);
                if (jsMapView != null) {
                    Log.i("VueMapView:", "id:" + jsMapView.mJsId);
                }
            }
            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) rootView;
                // The depth is incremented once per level, so siblings log the same value, e.g. root 0,
                // children 1, grandchildren 2.
                ++depth;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);

                    printView(child, depth);
                }
            }
        }
    }

    /**
     * Returns the first match found, or null. A view that is not VISIBLE excludes its whole
     * subtree.
     */
    public static DHMapView findMapView(View rootView, String id) {
        if (rootView == null) {
            return null;
        }
        if (rootView.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A root that is itself a map view is returned without the id check; the check is applied
        // by the caller one level up.
        if (rootView instanceof DHMapView) {
            return (DHMapView) rootView;
        }
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;

            // Children are scanned from last to first, so the view drawn on top wins when several
            // maps overlap.
            for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
                View child = viewGroup.getChildAt(i);

                DHMapView mapView = findMapView(child, id);
                if (mapView != null) {
                    if (!TextUtils.isEmpty(id)) {
                        String uuid = mapView.mUUID;
                        JsMapView jsMapView = JsMapManager.getJsMapManager().getJsMapViewByUuid(BaseInfo.sDefaultBootApp, uuid);
                        // Matching is by substring, so an id of "map1" accepts a view whose JS id
                        // is "map1" or "map10". A view with no registered JsMapView is skipped,
                        // and the scan moves on to the next sibling.
                        if (jsMapView == null || jsMapView.mJsId == null || !jsMapView.mJsId.contains(id)) {
                            continue;
                        }
                    }
                    return mapView;
                }
            }
        }
        return null;
    }
}
