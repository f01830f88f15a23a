package com.heytap.nearx.http.detector

import android.content.Context
import com.heytap.nearx.http.detector.config.DetectorEntity

/*
 * Stand-in for the vendor network-detector SDK's manager, which probed the network for a product
 * with the cloud-configured sampling settings and uploaded the results to the vendor's server
 * (not rebuilt). It keeps the settings it was made with and runs no probes.
 */
class NetworkDetectorManager(val context: Context, val productId: String, val config: DetectorEntity?)
