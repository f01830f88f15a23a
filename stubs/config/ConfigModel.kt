package config

/* Stand-in for the cloud-config SDK's bean marker: a class whose fields are filled from config rows. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigModel
