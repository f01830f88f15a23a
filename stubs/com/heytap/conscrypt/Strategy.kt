/*
 * Stand-in for the vendor Conscrypt fork's TLS session-reuse strategy (not served by a registry).
 * The code reaches the platform's Conscrypt (com.android.org.conscrypt), whose client session
 * context has one fixed strategy: setting one there keeps the context as it is.
 */
package com.heytap.conscrypt

import com.android.org.conscrypt.ClientSessionContext

enum class Strategy { OPEN, GOOGLE_RECOMMEND }

/** The fork's ClientSessionContext.setStrategy. */
@Suppress("UNUSED_PARAMETER")
fun ClientSessionContext.setStrategy(strategy: Strategy) {}
