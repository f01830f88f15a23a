/*
 * Wraps a Java class and a module name as a package declaration container. moduleName plays no
 * part in equals or hashCode, so two references that differ only in module name are treated alike.
 * toString appends a note that Kotlin reflection is not available.
 */
package kotlin.jvm.internal;

/**
 * 包引用类
 * 表示一个包的引用
 */
public final class PackageReference implements ClassBasedDeclarationContainer {

    /**
     * 构造函数
     *
     * @param jClass    Java 类
     * @param moduleName 模块名称
     */
    public PackageReference(Class<?> jClass, String moduleName) {
        this.jClass = jClass;
        this.moduleName = moduleName;
    }

    public final Class<?> jClass;

    public final String moduleName;

    /**
     * 获取 Java 类
     */
    @Override
    public Class<?> getJClass() {
        return jClass;
    }

    /**
     * 判断两个包引用是否相等
     */
    @Override
    public boolean equals(Object other) {
        // Compares the classes of both sides through Intrinsics.b; anything not a PackageReference
        // is unequal.
        return other instanceof PackageReference &&
                Intrinsics.b(getJClass(), ((PackageReference) other).getJClass());
    }

    /**
     * 计算哈希值
     */
    @Override
    public int hashCode() {
        return getJClass().hashCode();
    }

    /**
     * 转换为字符串
     */
    @Override
    public String toString() {
        return getJClass().toString() + " (Kotlin reflection is not available)";
    }
}
