/*
 * Subclasses the platform Operator, supplying the method identifier "test" through getMethod and
 * overriding operate, which takes a RequestBean and may throw ServiceException.
 */
package com.ralvalor.platform.demo.microservice.operator;

import com.ralvalor.platform.microservice.ServiceException;
import com.ralvalor.platform.microservice.httpservice.bean.RequestBean;
import com.ralvalor.platform.microservice.httpservice.bean.ResponseBean;
import com.ralvalor.platform.microservice.httpservice.operator.Operator;

public class TestOperator extends Operator {

    /**
     * Returns a fixed string, so every instance of this operator reports the same method
     * identifier.
     */
    @Override
    protected String getMethod() {
        return "test";
    }

    @Override
    public ResponseBean operate(RequestBean requestBean) throws ServiceException {
        return null;
    }

}
