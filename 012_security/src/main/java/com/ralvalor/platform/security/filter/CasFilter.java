/*
 * Extends Shiro's CAS filter so that a ServiceUnavailableException during CAS login redirects to a
 * configured address instead of taking the normal failure path. Other login failures are logged
 * and handed to the parent filter. On success the saved request is dropped before redirecting, so
 * the user goes to the success URL. The setter must supply serviceUnavailableUrl before such a
 * failure occurs, because the redirect uses it as given.
 */
package com.ralvalor.platform.security.filter;

import com.ralvalor.platform.security.exception.ServiceUnavailableException;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对<code>cas</code>过虑器进行扩展, 添加<code>应用服务不可用</code>的判断逻辑的具体实现 认证成功之后，清除SaveRequest并直接跳转到成功地址
 *
 */
public class CasFilter extends org.apache.shiro.cas.CasFilter {

    /**
     * 日志记录
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * <code>应用服务不可用</code>请求路径
     */
    private String serviceUnavailableUrl;

    /**
     * 登录失败处理
     *
     * @see org.apache.shiro.web.filter.authc.AuthenticatingFilter#onLoginFailure(AuthenticationToken,
     * AuthenticationException, ServletRequest, ServletResponse)
     */
    @Override
    protected boolean onLoginFailure(AuthenticationToken token,
            AuthenticationException ae, ServletRequest request,
            ServletResponse response) {
        // Only this exception type takes the custom branch; every other AuthenticationException
        // falls through to the parent handler below.
        if (ae instanceof ServiceUnavailableException) {
            try {
                logger.warn("使用cas的应用服务不可用：{}", ae.getMessage());
                WebUtils.issueRedirect(request, response, serviceUnavailableUrl);
            } catch (IOException e) {
                logger.error("Cannot redirect to serviceUnavailable url : {}",
                        serviceUnavailableUrl, e);
            }
            // Returning false stops the filter chain. If the redirect threw, the IOException is
            // only logged and the response is left without a redirect.
            return false;
        }

        logger.error("基于cas登录认证失败", ae);
        return super.onLoginFailure(token, ae, request, response);
    }

    /**
     * 登录成功处理：清除已保存的请求，直接跳转到成功地址
     */
    @Override
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject,
            ServletRequest request, ServletResponse response) throws Exception {
        // With no saved request left, issueSuccessRedirect cannot return the user to the page
        // first requested and falls back to the success URL.
        WebUtils.getAndClearSavedRequest(request);
        issueSuccessRedirect(request, response);
        // False ends chain processing, since the response is already a redirect.
        return false;
    }

    /**
     * 注入 <code>应用服务不可用</code>请求路径
     *
     * @param serviceUnavailableUrl
     */
    public void setServiceUnavailableUrl(String serviceUnavailableUrl) {
        this.serviceUnavailableUrl = serviceUnavailableUrl;
    }

}
