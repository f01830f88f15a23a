/*
 * Stand-in for the phone maker's component router (com.inno.ostitch; no registry serves it). Each
 * part of the app is a component: a class known by a name (ComponentRegistry), whose methods are its
 * actions, found by the @ExportedApi / @SdkAccess value they are tagged with, or else by their own
 * name. The wrappers in com/oplus/filemanager/action reach these objects under several minified
 * package names; each of those holds a one-line object that hands on to the ones here.
 */
package com.inno.ostitch

import android.util.Log
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Component name -> class. The entries stand in for the table the router's build step generated. */
object ComponentRegistry {
    private val classNames = ConcurrentHashMap(
        mapOf(
            "Main" to "com.oplus.filemanager.MainApi",
            "Recent" to "renbero.PreviewBridge",
            "CategoryAlbum" to "app.res2.CategoryAlbumApi",
            "CategoryAlbumSet" to "com.oplus.filemanager.category.albumset.CategoryAlbumSetApi",
            "CategoryAudioVideo" to "com.oplus.filemanager.category.audiovideo.CategoryAudioVideoApi",
            "CategoryDocument" to "com.oplus.filemanager.category.document.CategoryDocumentApi",
            "CategoryCompress" to "com.velvatra.categorycompress.CategoryCompressApi",
            "GlobalSearch" to "com.oplus.filemanager.category.globalsearch.GlobalSearchApi",
            "FileBrowser" to "com.oplus.filebrowser.FileBrowserApi",
            "FileChoose" to "app.resources.SinglePickerNavigator",
            "CloudConfig" to "com.oplus.cloudconfig.CloudConfigApi",
            "CloudDrive" to "com.oplus.filemanager.clouddrive.CloudDriveBridge",
            "FileCloudBrowser" to "com.oplus.filemanager.melvirex.FileCloudBrowserApi",
            "FeedBack" to "com.velvatra.feedback.FeedbackApi",
            "Questionnaire" to "com.oplus.filemanager.questionnaire.QuestionnaireApi",
            "Oaps" to "app.common.OapsApi",
            "WeChatSdk" to "wechat.WeChatSdkApi",
            "SelroNor" to "com.oplus.selronor.api.SelroNorApi",
            "SuperApp" to "com.velvatra.superapp.ui.superapp.SuperAppApi",
            "ValtaNia" to "app.valtania.ValtaNiaApiImpl",
            "ValmeNia" to "com.oplus.filemanager.valmenia.ValmeNiaApi",
            "CategoryRemoteDevice" to "com.oplus.filemanager.category.remotedevice.CategoryRemoteDeviceApi",
            "WelmeMex" to "com.oplus.filemanager.category.apk.WelmeMexApi",
            "OpenAnyFile" to "com.oplus.filemanager.category.document.DocumentExtensionTypeApi",
            "RecycleBin" to "app.recyclebin.RecycleBinApiImpl",
            "ShortcutFolder" to "app.shortcut.res.ShortcutFolderBridge",
            "LabelFile" to "preview.bridge.PreviewFragmentBridge",
            "AppMarketManager" to "appmarket.AppMarketManagerApi",
            "appManager" to "com.oplus.filemanager.appmanager.AppManagerApi",
            "HeytapAccount" to "account.AccountServiceImpl",
            "Setting" to "app.ui.resources.SettingApiImpl",
            "PCConnect" to "com.oplus.filemanager.pcconnect.PCConnectApi",
            "RecentCardWidgetApi" to "card.DownloadCardProvider",
            "FileServiceSync" to "app.scopes.StorageCallbackImpl",
            "NAME_COMPONENT_ENCRYPT_FACTOR" to "com.oplus.encrypt.EncryptControllerFactory",
        )
    )
    private val classes = ConcurrentHashMap<String, Class<*>>()

    @JvmStatic
    fun register(name: String, componentClass: Class<*>) {
        classes[name] = componentClass
    }

    @JvmStatic
    fun register(name: String, className: String) {
        classes.remove(name)
        classNames[name] = className
    }

    /** The component's class, or null when no class of that name is in this build. */
    @JvmStatic
    fun find(name: String?): Class<*>? {
        name ?: return null
        classes[name]?.let { return it }
        val className = classNames[name] ?: return null
        return try {
            Class.forName(className).also { classes[name] = it }
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }
}

interface StitchLogging {
    fun d(tag: String?, msg: String?, t: Throwable? = null) = log(Log.DEBUG, tag, msg, t)
    fun e(tag: String?, msg: String?, t: Throwable? = null) = log(Log.ERROR, tag, msg, t)
    fun w(tag: String?, msg: String?, t: Throwable? = null) = log(Log.WARN, tag, msg, t)
    fun debug(tag: String?, msg: String?, t: Throwable? = null) = d(tag, msg, t)
    fun info(tag: String?, msg: String?, t: Throwable? = null) = log(Log.INFO, tag, msg, t)
    fun warn(tag: String?, msg: String?, t: Throwable? = null) = w(tag, msg, t)
    fun error(tag: String?, msg: String?, t: Throwable? = null) = e(tag, msg, t)
    fun log(tag: String?, msg: String?) = d(tag, msg)
    fun logWarning(tag: String?, msg: String?) = w(tag, msg)
    fun logException(tag: String?, msg: String?, t: Throwable?) = e(tag, msg, t)
    fun log(priority: Int, tag: String?, msg: String?, t: Throwable?) {
        Log.println(priority, tag ?: "Stitch", if (t == null) "$msg" else "$msg\n${Log.getStackTraceString(t)}")
    }
}

object StitchLog : StitchLogging

interface ClassResolving {
    fun findClass(name: String?): Class<*>? = ComponentRegistry.find(name)
    fun getClass(name: String?): Class<*>? = findClass(name)
    fun resolve(name: String?): Class<*>? = findClass(name)
    fun resolveClass(name: String?): Class<*>? = findClass(name)
    fun find(name: String?): Class<*>? = findClass(name)
}

object ClassResolver : ClassResolving

interface InstanceResolving {
    /** The component's object: a Kotlin object's INSTANCE, or one instance made once by its no-arg constructor. */
    fun getInstance(name: String?, componentClass: Class<*>?): Any? = InstanceResolver.instanceOf(name, componentClass)
    fun resolve(name: String?, componentClass: Class<*>?): Any? = getInstance(name, componentClass)
    fun resolveInstance(name: String?, componentClass: Class<*>?): Any? = getInstance(name, componentClass)
}

object InstanceResolver : InstanceResolving {
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    internal fun instanceOf(name: String?, componentClass: Class<*>?): Any? {
        componentClass ?: return null
        instances[componentClass]?.let { return it }
        val instance = try {
            val field = componentClass.getDeclaredField("INSTANCE")
            if (Modifier.isStatic(field.modifiers)) {
                field.isAccessible = true
                field.get(null)
            } else {
                null
            }
        } catch (e: NoSuchFieldException) {
            null
        } ?: try {
            componentClass.getDeclaredConstructor().let {
                it.isAccessible = true
                it.newInstance()
            }
        } catch (e: ReflectiveOperationException) {
            StitchLog.w("StitchManager", "no instance of component $name", e)
            null
        }
        instance ?: return null
        return instances.putIfAbsent(componentClass, instance) ?: instance
    }
}

interface Invoking {
    /**
     * The method of the component class that serves the action: one tagged with an annotation whose
     * value is the action name (@ExportedApi, @SdkAccess), else one named as the action.
     */
    fun findMethod(componentClass: Class<*>?, actionName: String?): Method? {
        componentClass ?: return null
        actionName ?: return null
        val methods = (componentClass.methods.asSequence() + componentClass.declaredMethods.asSequence())
            .filter { !it.isBridge && !it.isSynthetic }
        return methods.firstOrNull { actionName in annotationValues(it) }
            ?: methods.firstOrNull { it.name == actionName }
    }

    fun findActionMethod(componentClass: Class<*>?, actionName: String?): Method? = findMethod(componentClass, actionName)
    fun getMethod(componentClass: Class<*>?, actionName: String?): Method? = findMethod(componentClass, actionName)

    /**
     * Calls the method with the request's arguments. When the arguments do not fit it, an overload
     * of the same name or action that takes them is called instead.
     */
    fun invokeMethod(method: Method, instance: Any?, params: Array<out Any?>, extra: Any?): Any? {
        val target = if (fits(method, params)) method else {
            val names = annotationValues(method) + method.name
            (method.declaringClass.methods.asSequence() + method.declaringClass.declaredMethods.asSequence())
                .firstOrNull { (it.name in names || annotationValues(it).any { v -> v in names }) && fits(it, params) }
                ?: method
        }
        target.isAccessible = true
        val receiver = if (Modifier.isStatic(target.modifiers)) null else instance
        return target.invoke(receiver, *params)
    }

    fun invoke(method: Method, instance: Any?, params: Array<out Any?>?, extra: Any?): Any? =
        if (params == null) method.also { it.isAccessible = true }.invoke(instance) else invokeMethod(method, instance, params, extra)
}

object StitchInvoker : Invoking

private val BOXES = mapOf<Class<*>, Class<*>>(
    java.lang.Boolean.TYPE to java.lang.Boolean::class.java, java.lang.Integer.TYPE to java.lang.Integer::class.java,
    java.lang.Long.TYPE to java.lang.Long::class.java, java.lang.Float.TYPE to java.lang.Float::class.java,
    java.lang.Double.TYPE to java.lang.Double::class.java, java.lang.Short.TYPE to java.lang.Short::class.java,
    java.lang.Byte.TYPE to java.lang.Byte::class.java, java.lang.Character.TYPE to java.lang.Character::class.java,
)

private fun fits(method: Method, params: Array<out Any?>): Boolean {
    val types = method.parameterTypes
    if (types.size != params.size) return false
    return types.indices.all { i ->
        val p = params[i]
        if (p == null) !types[i].isPrimitive else (BOXES[types[i]] ?: types[i]).isInstance(p)
    }
}

private fun annotationValues(method: Method): List<String> = method.annotations.mapNotNull { annotation ->
    try {
        annotation.annotationClass.java.getMethod("value").invoke(annotation) as? String
    } catch (e: ReflectiveOperationException) {
        null
    }
}

interface Intercepting {
    /** True when an interceptor has handled the request and filled the result; the call is then not made. */
    fun intercept(request: ActionRequest, result: ActionResult<*>): Boolean = ActionInterceptor.handle(request, result)
    val instance: Intercepting get() = this
}

object ActionInterceptor : Intercepting {
    private val interceptors = CopyOnWriteArrayList<(ActionRequest, ActionResult<*>) -> Boolean>()

    @JvmStatic
    fun addInterceptor(interceptor: (ActionRequest, ActionResult<*>) -> Boolean) {
        interceptors.add(interceptor)
    }

    @JvmStatic
    fun removeInterceptor(interceptor: (ActionRequest, ActionResult<*>) -> Boolean) {
        interceptors.remove(interceptor)
    }

    internal fun handle(request: ActionRequest, result: ActionResult<*>): Boolean =
        interceptors.any { it(request, result) }
}

object OsStitchHelper {
    @JvmStatic
    fun hasComponent(name: String?): Boolean = ComponentRegistry.find(name) != null

    @JvmStatic
    fun isEnabled(name: String?): Boolean = hasComponent(name)

    @JvmStatic
    fun checkComponent(name: String?): Boolean = hasComponent(name)
}

object OStitch {
    @JvmStatic
    fun hasComponent(name: String?): Boolean = OsStitchHelper.hasComponent(name)
}

object StitchManager {
    private const val TAG = "StitchManager"

    /** Runs the request and returns the action's value, or null when any step fails. */
    @JvmStatic
    fun <T> execute(request: ActionRequest): T? = run<T>(request).result

    /** Runs the request: codes -100 no method, -2 no instance, -101/-102/-999 failed call, 0 done. */
    @JvmStatic
    fun <T> run(request: ActionRequest): ActionResult<T> {
        val result = ActionResult<T>()
        if (ActionInterceptor.intercept(request, result)) return result
        val componentClass = ClassResolver.findClass(request.componentName)
        val method = StitchInvoker.findMethod(componentClass, request.actionName)
        if (method == null) {
            StitchLog.d(TAG, "actionMethod is null ${request.componentName},action = ${request.actionName}")
            result.code = -100
            return result
        }
        val instance = if (Modifier.isStatic(method.modifiers)) null else InstanceResolver.getInstance(request.componentName, componentClass)
        if (!Modifier.isStatic(method.modifiers) && instance == null) {
            result.code = -2
            return result
        }
        try {
            @Suppress("UNCHECKED_CAST")
            result.result = StitchInvoker.invoke(method, instance, request.params, null) as T?
            result.code = 0
        } catch (e: IllegalAccessException) {
            result.code = -101
            StitchLog.e(TAG, "execute", e)
        } catch (e: java.lang.reflect.InvocationTargetException) {
            result.code = -102
            StitchLog.e(TAG, "execute", e)
        } catch (e: Exception) {
            result.code = -999
            StitchLog.e(TAG, "execute", e)
        }
        return result
    }
}
