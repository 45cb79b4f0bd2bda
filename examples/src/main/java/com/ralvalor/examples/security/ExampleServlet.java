/*
 * Serves three plain-text example pages chosen by servlet path: a profile page built from the
 * current operator and a Shiro permission check, and two fixed message pages. Any other path gets
 * a 404 and nothing else.
 */
package com.ralvalor.examples.security;

import com.ralvalor.platform.security.bean.Operator;
import com.ralvalor.platform.security.utils.OperatorUtil;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;

/**
 * 示例页面：/profile.do（受保护，显示操作员及是否拥有权限page:edit），/casFailure.do，/serviceUnavailable.do
 */
public class ExampleServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getServletPath();
        String body;
        if ("/profile.do".equals(path)) {
            Operator operator = OperatorUtil.getOperator();
            // With no operator the page shows a placeholder instead of the id and permissions, but
            // the page:edit check still runs against the current subject.
            body = "操作员：" + (operator == null ? "无" : operator.getId() + "，权限：" + operator.getPermissions())
                    + "\n拥有权限 page:edit：" + SecurityUtils.getSubject().isPermitted("page:edit");
        } else if ("/casFailure.do".equals(path)) {
            body = "CAS 登录失败";
        } else if ("/serviceUnavailable.do".equals(path)) {
            body = "应用服务不可用";
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            // Returning here skips the writer below, since sendError has already committed the
            // response.
            return;
        }
        // The charset must be set before getWriter() so the Chinese text is encoded as UTF-8.
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().println(body);
    }
}
