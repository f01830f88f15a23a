package com.heytap.nearx.tangramconfig.anotation

/*
 * Stand-in for the cloud-config SDK's service annotation (vendor SDK, not served by a registry):
 * names the config a service interface reads. type 1 = rows mapped to beans, type 2 = a file.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Config(val configCode: String = "", val type: Int = 1)
