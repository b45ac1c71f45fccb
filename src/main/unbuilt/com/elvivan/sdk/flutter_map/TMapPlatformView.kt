/*
 * Wraps a Tencent MapView as a Flutter platform view. The view is configured once from creation
 * parameters and then driven by calls on the "flutter_map" method channel. The constructor builds
 * the map and applies the map type, UI toggles and initial camera. It then registers with the
 * supplied lifecycle, so start, resume, pause, stop and destroy events reach the MapView. Marker
 * calls add pins and remember them for bulk removal. dispose detaches the handler and observer and
 * destroys the map once, guarded by a flag.
 */
package com.elvivan.sdk.flutter_map

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

import plugin.flutter.lifecycle.provider.LifecycleProvider

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Serves as method handler, platform view, lifecycle observer and save-state listener at once; the
 * save-state callbacks only log.
 */
class TMapPlatformView : MethodChannel.MethodCallHandler, PlatformView, DefaultLifecycleObserver, ActivityPluginBinding.OnSaveInstanceStateListener {

    /**
     * Collects every marker created by addMarks, in creation order, so clearMarks can take them
     * off the map.
     */
    private val markers: MutableList<Marker> = mutableListOf()

    private val channel: MethodChannel
    /**
     * Set true only after dispose completes its teardown; a later dispose or onCreate returns
     * early.
     */
    private var disposed = false
    private var lifecycleProvider: LifecycleProvider? = null
    private var mapView: MapView
    private var tencentMap: TencentMap

    constructor(context: Context, binaryMessenger: BinaryMessenger, lifecycleProvider: LifecycleProvider, creationParams: Map<String, Any?>?) {
        // Every instance uses the same channel name on the given messenger, so registering a
        // handler replaces whichever view registered before.
        channel = MethodChannel(binaryMessenger, "flutter_map")
        Log.i("LNLog_Map_Android", "TMapPlatformView init")

        channel!!.setMethodCallHandler(this)
        // Records the most recently built view; dispose checks it so an older view never
        // unregisters the handler a newer view now owns.
        activeView = this

        //实例化地图控件
        mapView = MapView(context)
        tencentMap = mapView.map
        val uiSettings = tencentMap.uiSettings

        // A mapType of 0, 1 or 2 picks one of three SDK type codes in the when below; any other
        // value keeps the SDK default.
        val mapType = creationParams?.get("mapType") as Int
        Log.i("LNLog_Map_Android", "TMapPlatformView mapType1 " + mapType)
        // The remaining options are all optional: a null value leaves the matching SDK setting
        // untouched.
        val showCompass = creationParams!!["showCompass"] as Boolean?
        val showScaleControl = creationParams!!["showScaleControl"] as Boolean?
        val zoomGesturesEnabled = creationParams!!["zoomGesturesEnabled"] as Boolean?
        val scrollGesturesEnabled = creationParams!!["scrollGesturesEnabled"] as Boolean?
        val rotateGestureEnabled = creationParams!!["rotateGestureEnabled"] as Boolean?
        val tiltGestureEnabled = creationParams!!["tiltGestureEnabled"] as Boolean?

        val zoomLevel = creationParams!!["zoomLevel"] as Double?
        val tilt = creationParams!!["tilt"] as Double?
        val bearing = creationParams!!["bearing"] as Double?

        val centerCoordinateLatitude = creationParams!!["centerCoordinateLatitude"] as Double?
        val centerCoordinateLongitude = creationParams!!["centerCoordinateLongitude"] as Double?

        // 设置地图类型
        when (mapType) {
            0 -> tencentMap.setMapType(1000)
            1 -> tencentMap.setMapType(1011)
            2 -> tencentMap.setMapType(1008)
        }
        // 显示指南针
        if (showCompass != null) {
            uiSettings.setCompassEnabled(showCompass)
        }
        // 显示比例尺
        if (showScaleControl != null) {
            uiSettings.isScaleViewEnabled = showScaleControl
        }
        if (zoomGesturesEnabled != null) {
            uiSettings.isZoomGesturesEnabled = zoomGesturesEnabled
        }
        if (scrollGesturesEnabled != null) {
            uiSettings.isScrollGesturesEnabled = scrollGesturesEnabled
        }
        if (rotateGestureEnabled != null) {
            uiSettings.isRotateGesturesEnabled = rotateGestureEnabled
        }
        if (tiltGestureEnabled != null) {
            uiSettings.isTiltGesturesEnabled = tiltGestureEnabled
        }

        // Bearing, tilt and zoom are set only when given; Dart sends them as Double and they are
        // narrowed to Float, so a zoomLevel of 15.0 becomes 15.0f.
        val builder = CameraPosition.builder()
        if (bearing != null) {
            builder.bearing(bearing.toFloat())
        }
        if (tilt != null) {
            builder.tilt(tilt.toFloat())
        }
        if (zoomLevel != null) {
            builder.zoom(zoomLevel.toFloat())
        }
        // The target is always set; each missing coordinate falls back on its own, so passing only
        // a latitude keeps the fixed default longitude.
        builder.target(LatLng(centerCoordinateLatitude ?: 39.977290, centerCoordinateLongitude ?: 116.337000))
                    tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
        this.lifecycleProvider = lifecycleProvider
        // Registered last, so lifecycle callbacks only ever see a fully configured map.
        lifecycleProvider?.lifecycle?.addObserver(this)
    }

    /**
     * Called from dispose; onDestroy also destroys the MapView directly when the host lifecycle
     * ends.
     */
    fun destroyMapView() {
        Log.i("LNLog_Map_Android", "destroyMapViewIfNecessary")
        mapView.onDestroy()
    }

    /**
     * Teardown order is handler, observer, then map. Any exception is logged and swallowed,
     * leaving disposed false so a later call tries again.
     */
    override fun dispose() {
        Log.i("LNLog_Map_Android", "dispose")
        try {
            if (disposed) {
                return
            }

            if (activeView === this) {
                channel!!.setMethodCallHandler(null)
                activeView = null
            }
            lifecycleProvider?.lifecycle?.removeObserver(this)
            destroyMapView()
            disposed = true
        } catch (e: Throwable) {
            Log.i("LNLog_Map_Android", "dispose", e)
        }
    }

    /**
     * Returns the single MapView built in the constructor on every call.
     */
    override fun getView(): View {
        Log.i("LNLog_Map_Android", "getView")
        return mapView
    }

    /**
     * Does nothing beyond logging.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onCreate")
        try {
            if (disposed) {
                return
            }
        } catch (ex: Throwable) {
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onDestroy")
        mapView.onDestroy()
    }

    /**
     * Dispatches on the method name; each branch replies to result once, and unknown names get
     * notImplemented.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        Log.i("LNLog_Map_Android", "onMethodCall " + methodCall.method)
        when (methodCall.method) {
            "getPlatformVersion" -> {
                Log.i("LNLog_Map_Android", "getPlatformVersion")
                // Replies with text such as "Android 13".
                result!!.success("Android ${Build.VERSION.RELEASE}")
            }
            "configMap" -> {
                Log.i("LNLog_Map_Android", "call configMap method at Android Platform")
                // Acknowledges with an empty string and changes no map state.
                result!!.success("")
            }
            "addMarks" -> {
                // 需要标记的坐标列表
                val coordinates = methodCall.argument<List<Map<String, Double>>>("coordinates")!!
                // 遍历坐标列表
                for (coordinate in coordinates) {
                    val latitude = coordinate["latitude"]!!
                    val longitude = coordinate["longitude"]!!
                    Log.i("LNLog_Map_Android", "addMarks 需要标记的坐标 " + latitude)
                    val latLng = LatLng(latitude, longitude)
                    //创建marker
                    val marker = tencentMap.addMarker(MarkerOptions(latLng))
                    // An empty coordinate list adds nothing and still replies success.
                    markers.add(marker)
                }
                result!!.success("")
            }
            "clearMarks" -> {
                // Removes each tracked marker from the map.
                for (marker in markers) marker.remove()
                Log.i("LNLog_Map_Android", "clearMarks")
                result!!.success("")
            }
            else -> {
                result!!.notImplemented()
            }
        }
    }

    /**
     * Each host lifecycle event is forwarded to the MapView method of the same name, keeping map
     * rendering in step with the activity.
     */
    override fun onPause(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onPause")
        mapView.onPause()
    }

    /**
     * Nothing is read from the bundle.
     */
    override fun onRestoreInstanceState(bundle: Bundle?) {
        Log.i("LNLog_Map_Android", "onRestoreInstanceState")
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onResume")
        mapView.onResume()
    }

    /**
     * Nothing is written to the bundle.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        Log.i("LNLog_Map_Android", "onSaveInstanceState")
    }

    override fun onStart(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onStart")
        mapView.onStart()
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onStop")
        mapView.onStop()
    }

    companion object {
        /**
         * Shared by all instances in the process, holding at most one view.
         */
        private var activeView: TMapPlatformView? = null
    }

}
