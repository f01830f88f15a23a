package app.call;

import app.operate.OperateRequest;
import app.operate.OperateResult;

/**
 * Interface for API calls that can be executed and cancelled.
 * 可执行和取消的API调用接口
 */
public interface ApiCall {

    /**
     * Execute the API call
     * 执行API调用
     *
     * @param operateRequest The operation request
     *                       操作请求
     * @return The operation result
     *         操作结果
     */
    OperateResult execute(OperateRequest operateRequest);

    /**
     * Cancel the execution of this API call
     * 取消此API调用的执行
     */
    void cancel(boolean mayInterruptIfRunning);
}
