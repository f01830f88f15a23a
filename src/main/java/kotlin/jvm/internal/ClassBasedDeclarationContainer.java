/*
 * Declaration container that can hand back the Java class it stands for.
 */
package kotlin.jvm.internal;

import qy.KDeclarationContainer;

public interface ClassBasedDeclarationContainer extends KDeclarationContainer {

    /**
     * 获取对应的 Java 类
     */
    Class<?> getJClass();
}
