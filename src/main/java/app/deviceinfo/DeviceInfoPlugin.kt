/*
 * Bridges the Flutter method channel tencent_flutter_device_info to the Beacon SDK. Dart calls
 * init to set up reporting through DeviceInfoUtils, then calls getQIMEI or getLocalQIMEI to read
 * qimeiNew, which is cached in the qimei field once obtained. Engine attachment stores the
 * application context and registers the handler. Activity attachment stores the Activity whose
 * application context init passes on. Both lookups reuse a non-empty cached value, so a later SDK
 * value never replaces it.
 */
package app.deviceinfo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.tencent.beacon.event.open.BeaconReport
import com.tencent.beacon.qimei.IAsyncQimeiListener
import com.tencent.beacon.qimei.Qimei
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import unnamed.DeviceInfoUtils

class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    /**
     * Cached qimeiNew; null or empty means not yet obtained, and both lookups write it only in
     * that state.
     */
    private var qimei: String? = null
    private var applicationContext: Context? = null;
    private val channelName = "tencent_flutter_device_info"
    /**
     * Set only on activity attach or reattach, and init reads it, so init needs the plugin to be
     * attached to an Activity first.
     */
    private lateinit var activity: Activity;

    private fun initChannel(messenger: BinaryMessenger, applicationContext: Context) {
        this.applicationContext = applicationContext;
        channel = MethodChannel(messenger, channelName)
        channel.setMethodCallHandler(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        initChannel(
            flutterPluginBinding.binaryMessenger,
            flutterPluginBinding.applicationContext
        );
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("DeviceInfoPlugin", "onMethodCall: " + call.method)
        when (call.method) {
            "getQIMEI" -> {
                // A non-empty cached value answers at once; otherwise requestQimei replies later
                // from the SDK's async callback.
                if (qimei != null && qimei != "") {
                    result.success(qimei)
                } else {
                    requestQimei(result)
                }
            }

            "getLocalQIMEI" -> {
                // Replies synchronously with whatever the SDK holds locally, so the reply can be
                // null if it has no value yet.
                loadLocalQimei()
                result.success(qimei)
            }

            "init" -> {
                val androidAppKey = call.argument<String>("androidAppKey")
                val appVersion = call.argument<String>("version")
                val model = call.argument<String>("model")
                // The cast relies on onAttachedToEngine having stored the binding's application
                // context.
                val channelID = ChannelHelper.getChannelId(applicationContext as Application)
                Log.d("andDeviceInfoPlugin", "channelId: "+ channelID)
                DeviceInfoUtils.init(
                    activity.applicationContext,
                    androidAppKey, appVersion,
                    channelId = channelID,
                    model = model
                )

                Log.d("DeviceInfoPlugin", "初始化灯塔SDK结束，返回。")
                // Replies with an empty string once init returns; the QIMEI itself is fetched
                // separately through getQIMEI.
                result.success("")

            }

            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    // 同步获取本地缓存的qimei
    private fun loadLocalQimei() {
        if (TextUtils.isEmpty(qimei)) {
            qimei = BeaconReport.getInstance().qimei?.qimeiNew
            Log.d("DeviceInfoPlugin", "同步获取qimeiNew:$qimei")
        }
    }

    // 尝试获取QIMEI
    private fun requestQimei(result: Result?) {
        // A null result means no Dart caller is waiting, so a fetched value is only cached and
        // logged.
        if (result == null) {
            Log.d("DeviceInfoPlugin", "初始化灯塔SDK，尝试获取QIMEI")
        }
        if (TextUtils.isEmpty(qimei)) {
            // The listener caches qimeiNew and then replies, so the end log below can still show
            // the old value, because it runs before the callback.
            BeaconReport.getInstance().getQimei(object : IAsyncQimeiListener {
                override fun onQimeiDispatch(qimei: Qimei) {
                    this@DeviceInfoPlugin.qimei = qimei.qimeiNew
                    Log.d("DeviceInfoPlugin", "异步获取qimeiNew:" + qimei.qimeiNew)
                    result?.success(this@DeviceInfoPlugin.qimei)
                }
            })
        } else if (result != null) {
            result.success(qimei)
        }
        Log.d("DeviceInfoPlugin", "getQimei end: $qimei")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the cached qimei and activity stay on the instance.
        channel.setMethodCallHandler(null)
    }

    override fun onDetachedFromActivity() {
    }
}
