package com.ixtavio.ad.overseas.base.delegate

/** A host's own log sink, handed to the SDK through the init params. */
interface LogDelegate
