/*
 * Thrift handler for signature verification: it packs the five call arguments into a RequestBean
 * and delegates to the VerifyService bean, as the HTTP endpoint does, returning its integer result
 * unchanged.
 */
package com.ralvalor.cssp.open.as.api.integration.thrift;

import com.ralvalor.cssp.open.as.api.bean.RequestBean;
import com.ralvalor.cssp.open.as.api.thrift.service.AsService;
import com.ralvalor.cssp.open.as.verify.VerifyService;
import com.ralvalor.platform.microservice.spring.SpringBeanUtil;

import org.apache.thrift.TException;

public class AsServiceImpl implements AsService.Iface {

	private VerifyService verifyService = SpringBeanUtil.getBean(VerifyService.class);
	
	@Override
	public int verify(String appId, String serverId, String seqId, String signData,
                      String signature) throws TException {
		// Each call builds its own bean, so request data stays local to that invocation.
		RequestBean request = new RequestBean();
		request.setAppId(appId);
		request.setSeqId(seqId);
		request.setServerId(serverId);
		request.setSignature(signature);
		request.setSignData(signData);
		return verifyService.verify(request);
	}

}
