/*
 * Adapts an RPC verification request to the bean that VerifyService takes and returns its integer
 * result code unchanged.
 */
package com.ralvalor.cssp.open.as.api.integration.rpc;

import com.ralvalor.cssp.open.as.api.rpc.service.AsService;
import com.ralvalor.cssp.open.as.api.rpc.service.bean.RequestBean;
import com.ralvalor.cssp.open.as.verify.VerifyService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AsServiceImpl implements AsService {

    @Resource
    private VerifyService verifyService;

    @Override
    public int verify(RequestBean reqBean) {
        // A null request returns PARAM_BLANK without calling verifyService.
        if (null == reqBean) {
            return VerifyService.PARAM_BLANK;
        }
        // Fully qualified because the RPC RequestBean is already imported under the same simple
        // name; only these five fields are copied.
        com.ralvalor.cssp.open.as.api.bean.RequestBean request = new com.ralvalor.cssp.open.as.api.bean.RequestBean();
        request.setAppId(reqBean.getAppId());
        request.setSeqId(reqBean.getSeqId());
        request.setServerId(reqBean.getServerId());
        request.setSignature(reqBean.getSignature());
        request.setSignData(reqBean.getSignData());
        return verifyService.verify(request);
    }
}
