package app.net.plugin;

import com.heytap.nearx.tangramconfig.net.IRequest;
import com.heytap.nearx.tangramconfig.net.IResponse;

/**
 * 执行请求的接口
 */
public interface RequestExecutor {


       /***
        * 接收请求并返回响应结果
        * @param request 请求
        * @return 返回响应
        */
     IResponse doRequest(IRequest request);


}
