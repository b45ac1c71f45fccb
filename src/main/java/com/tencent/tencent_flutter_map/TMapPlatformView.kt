/*
 * Embeds a Tencent MapView into Flutter as a platform view, configured once in init from the
 * creation params: map type, UI toggles and starting camera. A method channel with a fixed name
 * carries marker and version calls from Dart to the map. Start, resume, pause, stop and destroy
 * events from the host lifecycle are forwarded to the MapView. A companion field records the most
 * recently built view, so only that view detaches the shared channel handler when disposed. A flag
 * makes repeated dispose calls do nothing.
 */
package com.tencent.tencent_flutter_map

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import plugin.lifecycle.support.LifecycleProvider

/**
 * params must be non-null and hold an Int under mapType; every other key is optional.
 */
internal class TMapPlatformView(
    context: Context,
    binaryMessenger: BinaryMessenger,
    lifecycleProvider: LifecycleProvider,
    params: Map<String, Any>?
) : MethodChannel.MethodCallHandler, PlatformView,
    DefaultLifecycleObserver,
    ActivityPluginBinding.OnSaveInstanceStateListener {
    /**
     * Every instance builds a channel with the same name on the same messenger, so the newest
     * handler replaces earlier ones.
     */
    private lateinit var methodChannel: MethodChannel
    /**
     * Set only after dispose finishes teardown without error.
     */
    private var disposed: Boolean = false
    /**
     * Markers from addMarks, kept so clearMarks can remove them from the map.
     */
    private var markers: MutableList<Marker> = mutableListOf()
    private var tencentMap: TencentMap
    private var mapView:MapView
    private var lifecycle: Lifecycle? = null


    init {
        methodChannel = MethodChannel(
            binaryMessenger,
            "tencent_flutter_map"
        )
        Log.i("LNLog_Map_Android", "TMapPlatformView init")
        methodChannel.setMethodCallHandler(this)
        // This view now owns the channel handler.
        activeView = this
        mapView = MapView(context)
        tencentMap = mapView.map



        val uiSettings = tencentMap.uiSettings
        // Missing or non-Int mapType makes this cast throw, so construction fails.
        val mapType:Int = params?.get("mapType") as Int
        Log.i("LNLog_Map_Android", "TMapPlatformView mapType1 $mapType")
        val showCompass:Boolean? = params!!["showCompass"] as Boolean?
        val showScaleControl:Boolean? = params!!["showScaleControl"] as Boolean?
        val zoomGesturesEnabled:Boolean? = params!!["zoomGesturesEnabled"] as Boolean?
        val scrollGesturesEnabled:Boolean? = params!!["scrollGesturesEnabled"] as Boolean?
        val rotateGestureEnabled:Boolean? = params!!["rotateGestureEnabled"] as Boolean?
        val tiltGestureEnabled:Boolean? = params!!["tiltGestureEnabled"] as Boolean?
        val zoomLevel: Double? = params!!["zoomLevel"] as Double?
        val tilt: Double? = params!!["tilt"] as Double?
        val bearing: Double? = params!!["bearing"] as Double?
        val centerCoordinateLatitude: Double? = params!!["centerCoordinateLatitude"] as Double?
        val centerCoordinateLongitude: Double? = params!!["centerCoordinateLongitude"] as Double?
        when (mapType) {
            0 -> {
                tencentMap.mapType = TencentMap.MAP_TYPE_NORMAL
            }
            1 -> {
                tencentMap.mapType = TencentMap.MAP_TYPE_SATELLITE
            }
            // Any mapType other than 0, 1 or 2 leaves the map's type unchanged.
            2 -> {
                tencentMap.mapType = 1008
            }

        }

        // Each setting below is applied only when its key is present; absent keys keep the SDK
        // default.
        if (showCompass != null) {
            uiSettings.setCompassEnabled(showCompass)
        }

        if (showScaleControl != null) {
            uiSettings.setScaleViewEnabled(showScaleControl)
        }

        if (zoomGesturesEnabled != null) {
            uiSettings.setZoomGesturesEnabled(zoomGesturesEnabled)
        }

        if (scrollGesturesEnabled != null) {
            uiSettings.setScrollGesturesEnabled(scrollGesturesEnabled)
        }

        if (rotateGestureEnabled != null) {
            uiSettings.setRotateGesturesEnabled(rotateGestureEnabled)
        }

        if (tiltGestureEnabled != null) {
            uiSettings.setTiltGesturesEnabled(tiltGestureEnabled)
        }

        // Bearing, tilt and zoom are set only when given; Dart doubles arrive as Double and are
        // narrowed to Float.
        val cameraPositionBuilder = CameraPosition.builder()
        if (bearing != null) {
            cameraPositionBuilder.bearing(bearing.toFloat())
        }
        if (tilt!= null) {
            cameraPositionBuilder.tilt(tilt.toFloat())
        }
        if (zoomLevel != null) {
            cameraPositionBuilder.zoom(zoomLevel.toFloat())
        }
        // The target is always set, and each coordinate falls back on its own; given only latitude
        // 31.2 the center becomes (31.2, 116.337).
        cameraPositionBuilder.target(LatLng(centerCoordinateLatitude?:39.97729, centerCoordinateLongitude ?:116.337))

        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()))

        // Adding an observer replays events up to the current state, so a view built while the
        // host is resumed gets onStart and onResume forwarded at once.
        lifecycle = lifecycleProvider.getLifecycle()
        lifecycle?.addObserver(this)
    }

    /**
     * Called only from dispose.
     */
    private fun destroyMapViewIfNecessary() {
        Log.i("LNLog_Map_Android", "destroyMapViewIfNecessary")
        mapView.onDestroy()
    }

    override fun dispose() {
        Log.i("LNLog_Map_Android", "dispose")
        try {
            if (disposed) {
                return
            }

            // The handler is detached before the map is destroyed so no channel call reaches a
            // destroyed map. A newer view on the same channel keeps its handler.
            if (activeView === this) {
                methodChannel.setMethodCallHandler(null)
                activeView = null
            }
            // Removed before destroying, so a later host onDestroy cannot reach the MapView a
            // second time.
            lifecycle?.removeObserver(this)
            destroyMapViewIfNecessary()
            // If any step above throws, the flag stays false and a later dispose tries again.
            disposed = true
        } catch (error: Throwable) {
            // The error is logged and not rethrown, so dispose never throws to the caller.
            Log.i("LNLog_Map_Android", "dispose", error)
        }
    }

    override fun getView(): View {
        Log.i("LNLog_Map_Android", "getView")
        return mapView
    }

    /**
     * Only logs; creation is not forwarded to the MapView.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onCreate")
        try {
            if(disposed) {
                return
            }
        } catch (error: Throwable) {
        }
    }

    /**
     * Reached only while still observing, that is before dispose has run.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onDestroy")
        mapView.onDestroy()
    }

    /**
     * These overrides only call the interface defaults.
     */
    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }

    /**
     * Each branch replies once through result; unknown methods get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.i("LNLog_Map_Android", "onMethodCall ${call.method}")
        when (call.method) {
            "getPlatformVersion" -> {
                Log.i("LNLog_Map_Android", "getPlatformVersion")
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "addMarks" -> {
                // Expects a list of maps with Double latitude and longitude; a Dart int such as 31
                // arrives as an Integer and the cast throws.
                val coordinateDicList:List<Map<String, Double>> = call.argument<Any>("coordinates") as List<Map<String, Double>>
                coordinateDicList.forEach() {
                    val latitude = it["latitude"] as Double
                    val longitude = it["longitude"] as Double
                    Log.i("LNLog_Map_Android", "addMarks 需要标记的坐标 $latitude")
                    val latLng = LatLng(latitude,longitude)
                    // Each coordinate gets a marker with default options, tracked for clearMarks.
                    val marker = tencentMap.addMarker(MarkerOptions(latLng))
                    markers.add(marker)
                }
                // Replies with an empty string once all markers are added.
                result.success("")
            }
            "clearMarks" -> {
                // Removes each tracked marker from the map; the list keeps its entries.
                markers.forEach() {
                    it.remove();
                }
                Log.i("LNLog_Map_Android", "clearMarks")
                result.success("")
            }
            "configTencentMap" -> {
                // Acknowledged without changing the map.
                Log.i("LNLog_Map_Android", "call configTencentMap method at Android Platform")
                result.success("")
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Pause, resume, start and stop are passed straight to the MapView.
     */
    override fun onPause(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onPause")
        mapView.onPause()
    }

    /**
     * Only logs; no map state is saved or restored.
     */
    override fun onRestoreInstanceState(bundle: Bundle?) {
        Log.i("LNLog_Map_Android", "onRestoreInstanceState")
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.i("LNLog_Map_Android", "onResume")
        mapView.onResume()
    }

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
         * Shared by all instances and compared by identity in dispose, so a disposed older view
         * leaves the newer view's handler in place.
         */
        private var activeView: TMapPlatformView? = null
    }
}
