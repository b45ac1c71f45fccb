/*
 * Gathers device identifiers once, caches them, and hands them to the Beacon reporter from a
 * background thread. init must run first because it stores the application context that every
 * reader uses. It then queues a BeaconInitTask, which calls initAll and copies the cached fields
 * into BeaconReport before starting it. Each reader returns early when its fields are already set,
 * so repeat calls do no work, and a failed read leaves its fields empty.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.tencent.beacon.event.open.BeaconConfig
import com.tencent.beacon.event.open.BeaconReport
import java.io.FileInputStream
import java.net.NetworkInterface

object DeviceInfoUtils {

    /**
     * Set only by init, so calling any reader before init throws because this lateinit property is
     * still unset.
     */
    private lateinit var appContext: Context

    /**
     * An empty string means not read yet or unavailable, and the readers treat any non-empty value
     * as already done.
     */
    var imei = ""
        private set

    var imsi = ""
        private set

    var androidId = ""
        private set

    var mac = ""
        private set

    var wifiMac = ""
        private set

    var ssid = ""
        private set

    /**
     * Keeps the application context rather than the caller's context. The identifiers are read on
     * the pool thread, not on the calling thread.
     */
    fun init(context: Context, appKey: String?, appVersion: String?, channelId: String?, model: String?) {
        Log.d("[DeviceInfoUtils init]", "start init")
        appContext = context.applicationContext
        ThreadPool.executor().execute(BeaconInitTask(model, channelId, appVersion, appKey))
    }

    @SuppressLint("HardwareIds")
    fun initAndroidId(){
        // A null or empty value from settings leaves the field empty, so a later call tries again.
        if (androidId.isNotEmpty()) return
        Log.d("[DeviceInfoUtils init]","init device androidId...")
        Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)?.let {
            if (it.isNotEmpty()) {
                androidId = it.lowercase()
            }
        }
    }

    /**
     * initImei and initMac catch their own exceptions, so a failure in either still lets the
     * Android ID read run.
     */
    fun initAll() {
        initImei()
        initMac()
        initAndroidId()
    }

    fun initImei(){
        Log.d("[DeviceInfoUtils init]","initDeviceInfo...initImei...")
        // Either identifier being set counts as done, so an empty IMSI next to a known IMEI is not
        // read again.
        if (imei.isNotEmpty() || imsi.isNotEmpty()) {
            Log.d("DeviceInfoUtils init", "initDeviceInfo...initImei...not empty, return")
            return
        }

        val packageManager = appContext.packageManager

        // Without READ_PHONE_STATE the telephony calls would throw, so it returns early and leaves
        // both fields empty.
        if (packageManager.checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                appContext.packageName
            ) != PackageManager.PERMISSION_GRANTED) {
            Log.d("[DeviceInfoUtils init]","initDeviceInfo...initImei...no READ_PHONE_STATE permission, return")
            return
        }
        try {
            Log.d("[DeviceInfoUtils init]","init device imei and imsi")
            val manager = (appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

            // API 26 and later use getImei, and older levels use getDeviceId.
            val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.imei
            } else {
                manager.deviceId
            }
            if (imei.isNotEmpty()){
                DeviceInfoUtils.imei = imei.lowercase()
            }

            val subscriberId = manager.subscriberId
            // A missing subscriber id is stored as an empty string rather than null.
            if (subscriberId.isNullOrEmpty()){
                imsi = ""
            }else{
                imsi = subscriberId.lowercase()
            }
            Log.d("[DeviceInfoUtils init]","initDeviceInfo...initImei...success")
        }catch (e : Exception){
            Log.d("[DeviceInfoUtils init]", "initImei e: $e")
        }
    }

    fun initMac(){
        Log.d("[DeviceInfoUtils init]","initDeviceInfo...initMac...")
        // If any one of the three is set, all three are treated as done, including any that are
        // still empty.
        if (mac.isNotEmpty() || wifiMac.isNotEmpty()|| ssid.isNotEmpty()) {
            Log.d("DeviceInfoUtils init", "initDeviceInfo...initMac...mac&wifiMacAddress&wifiSSID not empty return ")
            return
        }
        try {
            Log.d("[DeviceInfoUtils init]","init device mac, wifiMac and ssid")
            val manager = (appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)

            // readWifiMac fills mac only. wifiMac and ssid below come from the current
            // connection's BSSID and SSID.
            readWifiMac(manager)

            val bssid = manager.connectionInfo.bssid

            if (bssid.isNullOrEmpty()){
                wifiMac = ""
            }else{
                wifiMac = manager.connectionInfo.bssid
            }

            val ssid = manager.connectionInfo.ssid
            if (ssid.isNullOrEmpty()){
                DeviceInfoUtils.ssid = ""
            }else{
                DeviceInfoUtils.ssid = manager.connectionInfo.ssid
            }

            Log.d("[DeviceInfoUtils init]","initDeviceInfo...initMac...success...")

        }catch (e : Exception){
            Log.d("DeviceInfoUtils", "init mac failure e $e")
        }
    }

    @SuppressLint("HardwareIds")
    fun  readWifiMac( manager : WifiManager ){

        try {

            // On API 23 and up it reads the first sysfs path, then falls back to the wlan0
            // interface. Below that it uses the MAC from connectionInfo, lowercased.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Try sysfs first, then fall back to the wlan0 network interface
                val wifiAddfiles =
                    arrayOf("/sys/class/net/wlan0/address", "/sys/devices/virtual/net/wlan0/address")
                mac = readFileText(wifiAddfiles[0]).trim()

                if (mac.isNotEmpty()) return

                val netInterfaces = NetworkInterface.getNetworkInterfaces() ?: return

                var netInterface: NetworkInterface?
                var macBytes: ByteArray?
                var hardwareAddressTmp: String? = null

                // Stops at the first wlan0 interface that has a non-empty hardware address, or
                // when no interfaces are left.
                while (netInterfaces.hasMoreElements() && hardwareAddressTmp == null) {
                    netInterface = netInterfaces.nextElement()
                    if ("wlan0" == netInterface.name){
                        macBytes = netInterface.hardwareAddress
                        if (macBytes != null && macBytes.isNotEmpty()) {
                            hardwareAddressTmp = formatMacBytes(macBytes)
                        }
                    }
                }
                // If no wlan0 address is found, mac stays empty.
                val hardwareAddress = hardwareAddressTmp ?: return

                mac = hardwareAddress

            } else {
                val connectionInfo = manager.connectionInfo ?: return

                val macTmp = connectionInfo.macAddress ?: return

                mac = macTmp.lowercase()
            }

        }catch (e : Exception){
            Log.d("[DeviceInfoUtils init]","read mac failure e: $e")
        }
    }

    /**
     * Writes each byte as two uppercase hex digits followed by a colon. For example, bytes 0x0A,
     * 0x1B and -1 give "0A:1B:FF:", because a negative byte is formatted as its unsigned value.
     */
    fun  formatMacBytes(array: ByteArray) : String{
        val result = StringBuffer()
        for (aByte in array) {
            val temp = String.format("%02X:", aByte)
            result.append(temp)
        }
        // Drops the trailing colon. An empty array skips this and returns an empty string.
        if (result.isNotEmpty()) {
            result.deleteCharAt(result.length - 1)
        }
        return result.toString()
    }

    /**
     * Returns an empty string when the file is missing, unreadable or empty. Errors are logged,
     * never thrown, and the stream is closed in every case.
     */
    fun  readFileText(path : String) : String{
        var file : FileInputStream? = null
        var result : String = ""
        try {
            file = FileInputStream(path)
            // The buffer is sized by available(), and only the bytes a single read returns are kept.
            val byteArray = ByteArray(file.available())
            val count = file.read(byteArray)
            if (count > 0){
                result = String(byteArray, 0, count, Charsets.UTF_8)
            }
        }catch (e: Exception){
            Log.d("[DeviceInfoUtils init]", "read file exception e $e")
        }finally {
            try {
                file?.close()
            }catch (e : Exception){
                Log.d("[DeviceInfoUtils init]" ,"close FileInputStream failure")
            }
        }

        return result
    }

    /**
     * Runs on the pool thread queued by init. It calls initAll first so that the config and the
     * setters below get the filled values rather than empty strings.
     */
    class BeaconInitTask(private val model: String?, private val channelId: String?,private val appVersion: String?, private val appKey: String?): Runnable{
        override fun run() {
            initAll()
            val instance = BeaconReport.getInstance()

            // The Android ID goes both into the config and into the setter below. Auditing,
            // logging and strict mode are all switched off before start.
            val beaconConfig = BeaconConfig.builder().auditEnable(false)
                .setAndroidID(androidId)
                .setModel(model)
                .build()

            instance.setLogAble(false)
            instance.setStrictMode(false)

            instance.setImei(imei)
            instance.setImsi(imsi)
            instance.setAndroidID(androidId)
            instance.setMac(mac)
            instance.setWifiMacAddress(wifiMac)
            instance.setWifiSSID(ssid)

            instance.setChannelID(channelId)
            instance.setAppVersion(appVersion)
            instance.start(appContext, appKey!!, beaconConfig)

            Log.d("DeviceInfoUtils", "init end")
        }
    }
}
