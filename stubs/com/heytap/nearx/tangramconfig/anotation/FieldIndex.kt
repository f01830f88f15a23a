package com.heytap.nearx.tangramconfig.anotation

/* Stand-in for the cloud-config SDK's column annotation: a bean field takes the row value at this index. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
