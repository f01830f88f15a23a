package com.heytap.okhttp.trace

import netcore.Logger2

/**
 * The trace settings of one cloud product id (TraceSettingCache keeps one a product id).
 */
class TraceSettingStore(val logger: Logger2)
