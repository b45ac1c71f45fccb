/*
 * Exposes location queries to Flutter over the tencent_flutter_location channel. Engine attachment
 * keeps the application context and registers the handler. locationService reads provider state
 * from the system LocationManager. startSingleLocation sets the Tencent location manager to GCJ-02
 * coordinates, wraps the pending Result in a SingleLocationListener and issues one fresh-location
 * request whose callback answers it. locationPermission, requestPermission and
 * configLocationManager only log and reply with an empty string. The locationManager and listener
 * fields are overwritten on each startSingleLocation call.
 */
package app.location

import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LocationPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    /**
     * Holds the Result of one startSingleLocation call and answers it from the location callback.
     * On success it sends latitude, longitude and errorCode; on failure it sends errorCode alone,
     * so Dart must check errorCode before reading coordinates.
     */
    class SingleLocationListener(private val result: MethodChannel.Result) : TencentLocationListener {
        private var latitude: Double? = null
        private var longitude: Double? = null

        /**
         * Status changes are only logged; they never answer the Result.
         */
        override fun onStatusUpdate(name: String, status: Int, desc: String) {
            Log.d("FlutterLocationPlugin:", "name: ${name}" + "status: ${status}" + "desc: ${desc}")
        }

        override fun onLocationChanged(location: TencentLocation, error: Int, reason: String) {
            Log.d("FlutterLocationPlugin:", "onLocationChanged start.")
            if (error == TencentLocation.ERROR_OK) {
                latitude = location.latitude
                longitude = location.longitude
                // For example, a fix at 39.9, 116.4 yields {latitude: 39.9, longitude: 116.4,
                // errorCode: TencentLocation.ERROR_OK}.
                val statusMap = mapOf("latitude" to latitude, "longitude" to longitude, "errorCode" to error)
                Log.d("FlutterLocationPlugin:", "onLocationChanged set result.")
                result.success(statusMap)
            } else {
                Log.d("FlutterLocationPlugin:", "onLocationChanged set result has error: ${reason}.")
                // Failures still reply through success, not error, and carry the SDK's code; the
                // reason text is only logged.
                result.success(mapOf("errorCode" to error))
            }
        }
    }

    /**
     * Assigned in startSingleLocation before requestSingleLocation reads it; calling
     * requestSingleLocation earlier would touch an uninitialized lateinit.
     */
    private lateinit var locationManager: TencentLocationManager
    private var listener: SingleLocationListener? = null

    fun requestSingleLocation() {
        Log.d("FlutterLocationPlugin:", "startSingleLocation mLocationManager: $locationManager")
        // Passes null as the request, the current listener and the main looper, so the callback is
        // delivered on the main thread; the returned code is only logged, and the Result is
        // answered only by the listener.
        val temp: Int = locationManager.requestSingleFreshLocation(null, listener, Looper.getMainLooper())
        Log.d("FlutterLocationPlugin:", "startSingleLocation mLocationManager temp: $temp")
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("FlutterLocationPlugin:", "onAttachedToEngine")
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tencent_flutter_location")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }

            "locationService" -> {
                Log.d("FlutterLocationPlugin:", "call Android plugin method: locationService")
                // Reports true when either the GPS or the network provider is enabled; for
                // example, GPS off and network on gives true. Permissions are not checked here.
                val androidLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gps = androidLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val network = androidLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                val serviceEnable = gps || network
                Log.d("FlutterLocationPlugin:", "all Android plugin method: locationService result $serviceEnable")
                result.success(serviceEnable)
            }

            "locationPermission" -> {
                Log.d("FlutterLocationPlugin:", "call Android plugin empty method: locationPermission")
                result.success("")
            }

            "requestPermission" -> {
                Log.d("FlutterLocationPlugin:", "call Android plugin empty method: requestPermission")
                result.success("")
            }

            "configLocationManager" -> {
                Log.d("FlutterLocationPlugin:", "call Android plugin empty method: configLocationManager")
                result.success("")
            }

            "startSingleLocation" -> {
                Log.d("FlutterLocationPlugin:", "call Android plugin method: startSingleLocation")
                locationManager = TencentLocationManager.getInstance(context)
                locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02)
                // A new listener replaces any earlier one and binds this call's Result; the reply
                // arrives asynchronously rather than in this branch.
                listener = SingleLocationListener(result)
                requestSingleLocation()
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the location manager and listener fields are left as they
        // are.
        channel.setMethodCallHandler(null)
    }
}
