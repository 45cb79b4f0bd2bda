/*
 * Test operator registered under the method name echo. It answers with code 0, message ok and
 * "hello " plus the name parameter, and throws a ServiceException when that parameter is absent or
 * null, which HttpService turns into status 500.
 */
package com.ralvalor.platform.microservice.core.operator;

import com.ralvalor.platform.microservice.ServiceException;
import com.ralvalor.platform.microservice.httpservice.bean.RequestBean;
import com.ralvalor.platform.microservice.httpservice.bean.ResponseBean;
import com.ralvalor.platform.microservice.httpservice.operator.Operator;

/** 测试用Operator：回显参数name，name为空时抛出ServiceException */
public class EchoOperator extends Operator {

    @Override
    protected String getMethod() {
        return "echo";
    }

    @Override
    public ResponseBean operate(RequestBean requestBean) throws ServiceException {
        Object name = requestBean.getParams().get("name");
        if (null == name) {
            throw new ServiceException("name为空");
        }
        return new ResponseBean(0, "ok", "hello " + name);
    }
}
