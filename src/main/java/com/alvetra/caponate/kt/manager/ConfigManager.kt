/*
 * Loads the app's remote JSON configuration into process-wide fields and saves selected values
 * through DataStoreUtil. init fetches the config over HTTP via getMobincubeConfigJSONString. If
 * that fails, it falls back to the last stored copy and then to a bundled asset. It then parses
 * the general, privacy, dataGathering, backends and adConfig sections in that order. The download
 * also records the server clock from the response Date header into serverDate, which init keeps or
 * restores from storage at the end. A missing backends section, or a null idAd while ads are
 * supported, re-runs init once against an app_updated.cfg URL, guarded by appUpdatedDone.
 */
package com.alvetra.caponate.kt.manager

import android.content.Context
import android.util.Log
import com.alvetra.caponate.kt.model.App
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.ad.AdManager
import com.alvetra.caponate.kt.util.DataStoreUtil
import com.alvetra.caponate.kt.util.Util
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import org.json.JSONObject

object ConfigManager {
	var preload = false
	var sectionAdSwitch = true
	var googleAnalyticsAutotracking = true
	var disablePrivacyDialog = true
	var defaultStorable = false
	var privacyUrl: String? = null
	var beaconsInSpaceDataValid = false
	var googleAnalyticsDataValid = false
	var oneSignalDataValid = false
	var googleAnalyticsId: String? = null
	var oneSignalAppID: String? = null
	var beaconsInSpaceKEY: String? = null
	var mauServer: String? = null
	/**
	 * Null until adConfig supplies an idAd while ads are supported.
	 */
	var idAd: Int? = null
	/**
	 * -1 means no idUser has been received; mauLimit uses the same convention.
	 */
	var idUser = -1
	var mauLimit = -1

	/**
	 * Milliseconds since the epoch, taken from the HTTP Date header; -1 until a download or a
	 * stored value sets it.
	 */
	var serverDate = -1L
	
	var androidSupported = false
	var veryBadInternetConnexion = false
	var configFound = false
	/**
	 * Set once the app_updated.cfg retry has run; nothing here resets it, so the retry happens at
	 * most once per process.
	 */
	var appUpdatedDone = false

	var dataGatheringEnabled = false
	var dataGatheringBlackList: MutableList<String> = ArrayList()

	/**
	 * The reader's next string is used as the config URL.
	 */
	suspend fun decode(ctx: Context, reader: BinaryReader) {
		init(ctx, reader.readString())
	}

	suspend fun init(ctx: Context, url: String) {
        // Download Mobincube config
		var rta = getMobincubeConfigJSONString(ctx, url)

        // Empty means the download failed or did not return 200. A 200 body was already saved
        // under AppConfig, so this reuses the last good download.
        if (rta == "") {
            rta = DataStoreUtil.readString(ctx, "AppConfig", "")
        }

        if (rta == "") {
            rta = Util.readOneLineFromInputStream(Util.getAssetsFile("config/config.cfg"))
        }

		// If all three sources yield an empty string, the JSONObject constructor throws
		// JSONException. The getJSONObject calls below also throw when general or adConfig is
		// absent.
		val jsonObj = JSONObject(rta)
        
        val general = jsonObj.getJSONObject("general")

        if (general.has("idUser") && !general.isNull("idUser")) {
            idUser = general.getInt("idUser")
            DataStoreUtil.storeInt(ctx, "idUser", idUser)
        }
        
        App.setDisabled(ctx, general.getBoolean("disabled"))
        App.setDisabledMessage(ctx, general.getString("disabledReason"))

        if (general.has("googleAnalyticsId") && !general.isNull("googleAnalyticsId")) {
            googleAnalyticsId = general.getString("googleAnalyticsId")
        }

        // Reset on each call; no config key changes it.
        googleAnalyticsAutotracking = true

        if (googleAnalyticsId != null && googleAnalyticsId != "") {
            // The DataValid flags are only ever set to true in this code, so a later config
            // without the id does not clear them.
            googleAnalyticsDataValid = true
        }

        // Returning here leaves the privacy, data gathering and ad fields at their earlier values
        // and configFound unchanged.
        if(App.isDisabled(ctx)) {
            return
        }

        // Defaults are restored before each parse so that keys missing from privacy.android fall
        // back to them.
        disablePrivacyDialog = true
        privacyUrl = "http://privacy-host.example/reader.php?id=1"
        defaultStorable = false

        if (jsonObj.has("privacy") && !jsonObj.isNull("privacy")) {
            val privacy = jsonObj.getJSONObject("privacy")

            if (privacy.has("android") && !privacy.isNull("android")) {
                val android = privacy.getJSONObject("android")

                if (android.has("url") && !android.isNull("url")) {
                    privacyUrl = android.getString("url")
                }

                if (android.has("disabled") && !android.isNull("disabled")) {
                    disablePrivacyDialog = android.getBoolean("disabled")
                }

                if (android.has("defaultStorable") && !android.isNull("defaultStorable")) {
                    defaultStorable = android.getBoolean("defaultStorable")
                }
            }
        }

        dataGatheringEnabled = true
        // Cleared first so repeated init calls do not append duplicates. For a blackList of
        // ["a","b"], c is 2 and indexes 0 and 1 are added.
        dataGatheringBlackList.clear()

        if (jsonObj.has("dataGathering") && !jsonObj.isNull("dataGathering")) {
            val dataGathering = jsonObj.getJSONObject("dataGathering");

            if (dataGathering.has("android") && !dataGathering.isNull("android")) {
                val android = dataGathering.getJSONObject("android")

                if (android.has("enabled") && !android.isNull("enabled")) {
                    dataGatheringEnabled = android.getBoolean("enabled")
                }

                if (android.has("blackList") && !android.isNull("blackList")) {
                    val  blackList = android.getJSONArray("blackList")
                    val c = blackList.length()

                    for (i in 0 until c) {
                        dataGatheringBlackList.add(blackList.getString(i))
                    }
                }
            }
        }

        // Written even when the config has no dataGathering section, in which case enabled=true
        // and an empty set are stored.
        DataStoreUtil.storeBoolean(ctx, "dataGatheringEnabled", dataGatheringEnabled)
        DataStoreUtil.storeStringSet(ctx, "dataGatheringBlackList", dataGatheringBlackList)

        if (jsonObj.has("backends") && !jsonObj.isNull("backends")) {
            val backends = jsonObj.getJSONObject("backends");

            if (backends.has("oneSignal") && !backends.isNull("oneSignal")) {
                val oneSignal = backends.getJSONObject("oneSignal")

                if (oneSignal.has("appID") && !oneSignal.isNull("appID")) {
                    oneSignalAppID = oneSignal.getString("appID")
                }

                if (oneSignalAppID != null && oneSignalAppID != "") {
                    oneSignalDataValid = true
                }
            }

            if (backends.has("beaconsInSpace") && !backends.isNull("beaconsInSpace")) {
                val beaconsInSpace = backends.getJSONObject("beaconsInSpace")

                if (beaconsInSpace.has("apiKey") && !beaconsInSpace.isNull("apiKey")) {
                    beaconsInSpaceKEY = beaconsInSpace.getString("apiKey")

                    if (beaconsInSpaceKEY != null && beaconsInSpaceKEY != "") {
                        beaconsInSpaceDataValid = true
                    }
                }
            }
        } else {
            // Retries once with "app.cfg" in the URL replaced by "app_updated.cfg"; if the URL
            // lacks "app.cfg", replace leaves it unchanged and the same URL is fetched again. The
            // return skips the rest of this parse so the nested call's results stand.
            if (!appUpdatedDone) {
                appUpdatedDone = true
                init(ctx, url.replace("app.cfg", "app_updated.cfg"))
                return
            }
        }

        if (general.has("preloadOnlineResources")) {
            preload = general.getBoolean("preloadOnlineResources")
        }

        val adConfig = jsonObj.getJSONObject("adConfig")
        val adSupported = adConfig.getJSONObject("adSupported")

        // org.json isNull is also true for a missing key, so sectionAdSwitch keeps its previous
        // value unless the key holds a value.
        if (!adConfig.isNull("sectionAdSwitch")) {
            sectionAdSwitch = adConfig.getBoolean("sectionAdSwitch")
        }

        androidSupported = adSupported.getBoolean("android")

        // A stored remove_ads flag overrides the server's adSupported value.
        if (DataStoreUtil.readBoolean(ctx, "remove_ads", false)) {
            androidSupported = false
        }

        AdManager.setHasAds(androidSupported)

        if (androidSupported) {
            if (!adConfig.isNull("idAd")) {
                idAd = adConfig.getInt("idAd")
            } else {
                if (!appUpdatedDone) {
                    appUpdatedDone = true
                    init(ctx, url.replace("app.cfg", "app_updated.cfg"))
                }
            }
        }

        if (adConfig.has("mauLimit") && !adConfig.isNull("mauLimit")) {
            mauLimit = adConfig.getInt("mauLimit")
            DataStoreUtil.storeInt(ctx, "mauLimit", mauLimit)
        }

        if (adConfig.has("mauServer") && !adConfig.isNull("mauServer")) {
            mauServer = adConfig.getString("mauServer")
            if(mauServer != null) {
                DataStoreUtil.storeString(ctx, "mauServer", mauServer!!)
            }
        }

        // A successful download in this run or an earlier one already set serverDate. Otherwise
        // the last stored value is restored, which may be -1.
        if(serverDate != -1L) {
            configFound = true
            return
        }

        // Fall back to the stored server date
        serverDate = DataStoreUtil.readLong(ctx, "serverDate", -1)
        configFound = true
    }
    
    private suspend fun getMobincubeConfigJSONString(ctx: Context, url: String) : String {
		var rta: String = ""

        Log.d("XXX", "getConfig downloading...")

        val time = System.currentTimeMillis()

        try {
            var url = URL(Util.parseUrl(url))

            val httpUrlConnection = (url.openConnection() as HttpURLConnection)

            // Each timeout is 7000 ms, so a stalled request can take about 14 s before failing.
            httpUrlConnection.connectTimeout = 7000
            httpUrlConnection.readTimeout = 7000

            // Reading responseCode sends the request.
            val responseCode = httpUrlConnection.responseCode

            // Valid response
            if (responseCode == 200) {
                val inputStream = httpUrlConnection.inputStream

                inputStream.use { Util.readFullString(it) }.also { fullResponse ->
                    rta = fullResponse
                    DataStoreUtil.storeString(ctx, "AppConfig", fullResponse)

                    val headerFields = httpUrlConnection.headerFields
                    // A missing or empty Date header throws here. The catch leaves rta set and the
                    // body stored, but serverDate is not updated.
                    val dateString = headerFields["Date"]!![0]

                    val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }

                    val serverDate = format.parse(dateString)

                    // this.serverDate is the object's field, shadowed by the local Date. apply
                    // stores the Long and returns it for the assignment.
                    this.serverDate = serverDate.time.apply {
                        DataStoreUtil.storeLong(ctx, "serverDate", this)
                    }
                }
            }

            Log.d(
                "XXX",
                "getConfig complete. Response code: $responseCode Time: ${System.currentTimeMillis() - time}"
            )
        } catch (e: Exception) {
            // Only timeouts set veryBadInternetConnexion. Other errors just log and return rta,
            // which is "" unless the body was already read.
            if (e is SocketTimeoutException || e is TimeoutException) {
                veryBadInternetConnexion = true
            }
			e.printStackTrace()
        }

		return rta
	}
}
