package com.heytap.nearx.tangramconfig.anotation

/* Stand-in for the cloud-config SDK's key annotation: the method answers configId. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Key(val configId: String = "", val nonull: Boolean = false)
