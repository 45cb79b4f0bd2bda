/*
 * Calls VerifyService directly, without a server, once for each result code: a matching signature,
 * a changed signData, an unknown app, and null or blank input.
 */
package com.ralvalor.cssp.open.as.verify;

import static org.junit.Assert.assertEquals;

import com.ralvalor.cssp.open.as.api.bean.RequestBean;

import org.junit.Test;

public class VerifyServiceTest {

    /** Base64(HmacSHA256("demo-secret", "hello")) */
    static final String SIGNATURE = "LSAv2JacO6NPoZVtZ0y+jLpCXPhrY8eGQf0ZnTUOCJ0=";

    static RequestBean request(String appId, String signData, String signature) {
        RequestBean request = new RequestBean();
        request.setAppId(appId);
        request.setSignData(signData);
        request.setSignature(signature);
        return request;
    }

    @Test
    public void rules() {
        VerifyService service = new VerifyService();
        assertEquals(0, service.verify(request("demo", "hello", SIGNATURE)));
        // The same signature over hello! fails, so the check covers the exact signData text.
        assertEquals(100002, service.verify(request("demo", "hello!", SIGNATURE)));
        assertEquals(100001, service.verify(request("nobody", "hello", SIGNATURE)));
        assertEquals(100000, service.verify(null));
        assertEquals(100000, service.verify(request(" ", "hello", SIGNATURE)));
        assertEquals(100000, service.verify(request("demo", "", SIGNATURE)));
        // A null request and a null signature both give 100000 rather than an exception.
        assertEquals(100000, service.verify(request("demo", "hello", null)));
    }
}
