/*
 * Connects a Flutter method channel named "pay" to the OpenMidas payment SDK. The current Activity
 * is tracked through the ActivityAware callbacks, and the "initialize" and "pay" calls forward
 * their arguments to the SDK only while one is attached. A "pay" call's Result is completed later,
 * from the SDK callback, with a map of the response fields.
 */
package com.tencent.flutter_pay;

import android.app.Activity;

import com.tencent.openmidas.api.IOpenMidasCallback;
import com.tencent.openmidas.api.OpenMidasPayAPI;
import com.tencent.openmidas.api.OpenMidasResponseInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public final class PayPlugin : FlutterPlugin, MethodCallHandler, ActivityAware{
    /**
     * Assigned in onAttachedToEngine; as a lateinit property it throws if onDetachedFromEngine
     * reads it before that has run.
     */
    private lateinit var channel : MethodChannel
    /**
     * Null until onAttachedToActivity runs, and again after a detach. Both initialize and pay check it before calling the
     * SDK.
     */
    private var activity : Activity? = null

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    /**
     * Calls that arrive between this and onReattachedToActivityForConfigChanges find no Activity
     * and get notImplemented.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Flutter side must open a channel with this same name for its calls to reach
        // onMethodCall.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pay")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "initialize") {
            // Missing arguments come back as null and are passed to the SDK unchanged.
            val appId: String? = call.argument<String>("appId")
            val userId: String? = call.argument<String>("userId")
            val evn: String? = call.argument<String>("evn")
            if (this.activity != null) {
                OpenMidasPayAPI.initialize(this.activity, appId, userId, evn)
                result.success(true)
            } else {
                // Without an Activity the reply is the same notImplemented as for an unknown
                // method name.
                result.notImplemented()
            }
        } else if (call.method == "pay") {
            if (this.activity != null) {
                val payInfo: String? = call.argument<String>("payInfo")
                val appMetadata: String? = call.argument<String>("appMetadata")
                // A null or empty payInfo is rejected before the SDK is called, with an empty
                // message and empty details.
                if (payInfo.isNullOrEmpty()){
                    result.error("参数异常", "", "")
                    return
                }
                // The Result is answered from midasPayCallback rather than here, so the caller's
                // invokeMethod stays pending until the SDK reports back.
                OpenMidasPayAPI.pay(this.activity, payInfo, object : IOpenMidasCallback {
                    override fun midasPayCallback(response: OpenMidasResponseInfo) {
                        val map = mutableMapOf<String, Any>()
                        map["resultCode"] = response.resultCode
                        map["resultMsg"] = response.resultMsg
                        map["innerCode"] = response.innerCode
                        map["appMetadata"] = response.appMetadata
                        map["payMethod"] = response.payMethod
                        result.success(map)
                    }
                }, appMetadata)
            } else {
                result.notImplemented()
            }
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
