/*
 * Static entry point that forwards each reflection request to one factory, chosen when the class
 * loads. The static block tries to create kotlin.reflect.jvm.internal.ReflectionFactoryImpl by
 * name. If that fails it falls back to the plain ReflectionFactory, so every helper here delegates
 * the same way whichever factory was found.
 */
package kotlin.jvm.internal;

import java.util.Collections;

import qy.KClass;
import qy.KDeclarationContainer;
import qy.KFunction;
import qy.KMutableProperty0;
import qy.KMutableProperty1;
import qy.KMutableProperty2;
import qy.KProperty0;
import qy.KProperty1;
import qy.KProperty2;
import qy.KType;

public abstract class Reflection{
    public static final ReflectionFactory factory;
    public static final KClass[] EMPTY_K_CLASS_ARRAY = new KClass[0];
    static {
        // 优先使用完整反射实现，不可用时退回默认实现
        ReflectionFactory impl = null;
        // Only cast, class-not-found, instantiation and access failures are swallowed. Any other
        // throwable from the constructor escapes and fails class initialization.
        try {
            impl = (ReflectionFactory)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException ignore) {
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        // impl is still null only when one of the caught exceptions occurred.
        if(impl == null){
            impl = new ReflectionFactory();
        }
        factory = impl;
    }
    public static KFunction function(FunctionReference reference) {
        return factory.function(reference);
    }
    public static KClass kotlinClass(Class jclass) {
        return factory.kotlinClass(jclass);
    }
    public static KDeclarationContainer kotlinPackage(Class jclass) {
        // Always passes an empty module name, whatever the class.
        return factory.kotlinPackage(jclass, "");
    }
    public static KMutableProperty0 mutableProperty0(MutablePropertyReference0 reference) {
        return factory.mutableProperty0(reference);
    }
    public static KMutableProperty1 mutableProperty1(MutablePropertyReference1 reference) {
        return factory.mutableProperty1(reference);
    }
    public static KMutableProperty2 mutableProperty2(MutablePropertyReference2 reference) {
        return factory.mutableProperty2(reference);
    }
    public static KProperty0 property0(PropertyReference0 reference) {
        return factory.property0(reference);
    }
    public static KProperty1 property1(PropertyReference1 reference) {
        return factory.property1(reference);
    }
    public static KProperty2 property2(PropertyReference2 reference) {
        return factory.property2(reference);
    }
    public static String renderLambdaToString(h_2 function) {
        return factory.renderLambdaToString(function);
    }
    public static String renderLambdaToString(Lambda lambda) {
        return factory.renderLambdaToString(lambda);
    }
    public static KType typeOf(Class kclass) {
        // Converts the Java class to a KClass first, then asks the factory for a type with an
        // empty argument list and false as the flag.
        return factory.typeOf(kotlinClass(kclass),Collections.emptyList(), false);
    }
}
