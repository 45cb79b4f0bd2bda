package com.ralvalor.platform.datacenter.business;

import com.ralvalor.platform.datacenter.service.DataCenterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 业务基类
 */
public abstract class BaseBusiness {

    /**数据中心服务*/
    @Autowired
    protected DataCenterService dcService;
    
    /**日志*/
    protected Logger logger = LoggerFactory.getLogger(getClass());
    
}
