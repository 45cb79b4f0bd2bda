package com.ralvalor.cssp.open.as.api.rpc.service;

import com.ralvalor.cssp.open.as.api.rpc.service.bean.RequestBean;
import com.ralvalor.platform.rpc.RemoteService;

/**
 * 开放平台-统一认证RPC接口
 */
@RemoteService
public interface AsService {

    /**
     * 应用验签
     *
     * @return 0 成功；100000 参数为空；100001 应用未配置密钥；100002 签名错误
     */
    int verify(RequestBean reqBean);
}
