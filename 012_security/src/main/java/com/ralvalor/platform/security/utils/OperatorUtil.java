/*
 * Stores and reads the current Operator in the Shiro subject's session, under a key built from the
 * class name.
 */
package com.ralvalor.platform.security.utils;

import com.ralvalor.platform.security.bean.Operator;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;

/**
 * 当前操作员：保存在当前Subject的会话中
 */
public class OperatorUtil {

    private static final String OPERATOR_KEY = OperatorUtil.class.getName() + ".OPERATOR";

    public static void setOperator(Operator operator) {
        // getSession() creates a session if the subject has none.
        SecurityUtils.getSubject().getSession().setAttribute(OPERATOR_KEY, operator);
    }

    /**
     * @return 当前操作员，未登录时为null
     */
    public static Operator getOperator() {
        // getSession(false) never creates a session, so reading an operator does not start one.
        Session session = SecurityUtils.getSubject().getSession(false);
        return session == null ? null : (Operator) session.getAttribute(OPERATOR_KEY);
    }
}
