package com.heytap.nearx.tangramconfig.anotation

/* Stand-in for the cloud-config SDK's default-value annotation: the argument is the answer when nothing is stored. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Default
