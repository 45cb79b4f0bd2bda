/*
 * Tests CasFilter's login callbacks with a Shiro subject bound to the current thread and Spring
 * mock servlet objects. A success redirects to the configured success URL and removes any saved
 * request from the session. A failure redirects to the service-unavailable URL when the exception
 * is a ServiceUnavailableException, and to the failure URL otherwise. Both callbacks return false,
 * which in Shiro ends processing after the redirect.
 */
package com.ralvalor.platform.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvalor.platform.security.exception.ServiceUnavailableException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.cas.CasToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CasFilterTest {

    private CasFilter filter;
    private Subject subject;
    private MockHttpServletRequest request;
    private MockHttpServletResponse response;

    @Before
    public void setUp() {
        filter = new CasFilter();
        filter.setSuccessUrl("/profile.do");
        filter.setFailureUrl("/casFailure.do");
        filter.setServiceUnavailableUrl("/serviceUnavailable.do");
        subject = new Subject.Builder(new DefaultSecurityManager()).buildSubject();
        // ThreadContext holds the subject for the current thread, and the @After method removes it
        // so that it does not carry over into later tests run on the same thread.
        ThreadContext.bind(subject);
        request = new MockHttpServletRequest("GET", "/cas");
        response = new MockHttpServletResponse();
    }

    @After
    public void unbind() {
        ThreadContext.remove();
    }

    @Test
    public void successClearsSavedRequestAndGoesToSuccessUrl() throws Exception {
        // The saved request points at /other.do. After success the redirect still goes to the
        // success URL and not to the saved one, and the session attribute is removed.
        subject.getSession().setAttribute(WebUtils.SAVED_REQUEST_KEY,
                new SavedRequest(new MockHttpServletRequest("GET", "/other.do")));
        assertFalse(filter.onLoginSuccess(new CasToken("ST-1"), subject, request, response));
        assertEquals("/profile.do", response.getRedirectedUrl());
        assertEquals(null, subject.getSession().getAttribute(WebUtils.SAVED_REQUEST_KEY));
    }

    @Test
    public void serviceUnavailableGoesToItsUrlOtherFailuresToFailureUrl() {
        assertFalse(filter.onLoginFailure(new CasToken("ST-1"), new ServiceUnavailableException("应用服务停止"), request, response));
        assertEquals("/serviceUnavailable.do", response.getRedirectedUrl());

        // A fresh response is needed because the first redirect is already recorded on the old
        // one.
        response = new MockHttpServletResponse();
        assertFalse(filter.onLoginFailure(new CasToken("ST-2"), new AuthenticationException("无效票据"), request, response));
        assertEquals("/casFailure.do", response.getRedirectedUrl());
    }
}
