/*
 * Exposes signature verification over HTTP: a JSON POST to /verify is bound to a RequestBean and
 * passed to the VerifyService bean, whose integer result becomes the response body.
 */
package com.ralvalor.cssp.open.as.api.integration.http;

import com.ralvalor.cssp.open.as.api.bean.RequestBean;
import com.ralvalor.cssp.open.as.verify.VerifyService;
import com.ralvalor.platform.microservice.spring.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AsAPI {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Looked up when the controller is constructed, so a VerifyService bean must already be
     * available in the Spring context at that point.
     */
    private VerifyService verifyService = SpringBeanUtil.getBean(VerifyService.class);

    /**
     * 应用验签
     */
    @RequestMapping(value = "/verify", consumes = "application/json", method = RequestMethod.POST)
    public int verify(@RequestBody RequestBean reqBean) {
       return verifyService.verify(reqBean);
    }
}
