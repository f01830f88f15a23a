package kotlin.jvm.internal;

/**
 * 提供函数实例的接口
 */
public interface g_2 {

    /**
     * 获取函数实例
     */
    vx.c_2 a();
}
