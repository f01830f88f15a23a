package kotlin.jvm.internal;

/**
 * 带参数数量的函数接口
 * 扩展函数接口，提供参数数量信息
 */
public interface h_2 extends vx.c_2 {

    /**
     * 获取参数数量
     */
    int getArity();
}
