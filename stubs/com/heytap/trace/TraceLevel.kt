package com.heytap.trace

/* Stand-in for the vendor link-trace SDK's trace level of a request. */
enum class TraceLevel { DEFAULT, UPLOAD, NONE }
