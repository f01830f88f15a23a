package netcore

import java.util.concurrent.ConcurrentHashMap

/** Services of a network client by the type they are looked up under. */
class ServiceRegistry {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun register(clazz: Class<*>, service: Any?) {
        if (service == null) services.remove(clazz) else services[clazz] = service
    }

    fun get(clazz: Class<*>): Any? = services[clazz]
}
