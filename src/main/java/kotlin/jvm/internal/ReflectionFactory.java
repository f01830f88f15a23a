/*
 * Default reflection factory that does no real introspection. Function and property requests
 * return the reference they were given. kotlinClass, kotlinPackage and typeOf wrap their inputs in
 * new ClassReference, PackageReference and TypeReference objects. Lambdas are rendered from the
 * name of their first generic interface.
 */
package kotlin.jvm.internal;

import java.util.List;

import qy.KClass;
import qy.KClassifier;
import qy.KDeclarationContainer;
import qy.KFunction;
import qy.KMutableProperty0;
import qy.KMutableProperty1;
import qy.KMutableProperty2;
import qy.KProperty0;
import qy.KProperty1;
import qy.KProperty2;
import qy.KType;

public class ReflectionFactory {
  public KFunction function(FunctionReference element) {
    return element;
  }

  public KClass kotlinClass(Class element) {
    return new ClassReference(element);
  }

  public KDeclarationContainer kotlinPackage(Class element, String str) {
    return new PackageReference(element, str);
  }

  public KMutableProperty0 mutableProperty0(MutablePropertyReference0 element) {
    return element;
  }

  public KMutableProperty1 mutableProperty1(MutablePropertyReference1 element) {
    return element;
  }

  public KMutableProperty2 mutableProperty2(MutablePropertyReference2 element) {
    return element;
  }

  public KProperty0 property0(PropertyReference0 element) {
    return element;
  }

  public KProperty1 property1(PropertyReference1 element) {
    return element;
  }

  public KProperty2 property2(PropertyReference2 element) {
    return element;
  }

  public String renderLambdaToString(h_2 function) {
    // Takes the first generic interface; a class that declares none throws
    // ArrayIndexOutOfBoundsException here.
    String lambdaSuperType = function.getClass().getGenericInterfaces()[0].toString();
    // Example: "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
    // "Function1<java.lang.String, kotlin.Unit>"; other names are returned whole.
    if (lambdaSuperType.startsWith("kotlin.jvm.functions.")) {
      lambdaSuperType = lambdaSuperType.substring("kotlin.jvm.functions.".length());
    }
    return lambdaSuperType;
  }

  public String renderLambdaToString(Lambda lambda) {
    // Casts to h_2 and reuses the overload above; a Lambda that isn't an h_2 throws
    // ClassCastException.
    return this.renderLambdaToString((h_2)lambda);
  }

  public KType typeOf(KClassifier classifier, List list, boolean z) {
    return new TypeReference(classifier, list, z);
  }
}
