/*
 * Checks a request's signature against an HMAC-SHA256 computed with a per-app secret from
 * system.properties, and reports the outcome as one of four integer codes. verify first rejects
 * blank input, then an app without a secret, and only then signs and compares; sign does the HMAC
 * and Base64 step.
 */
package com.ralvalor.cssp.open.as.verify;

import com.ralvalor.cssp.open.as.api.bean.RequestBean;
import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Service;

/**
 * 应用验签：HTTP、RPC及thrift接口共用
 */
@Service
public class VerifyService {

    /** 验签成功 */
    public static final int SUCCESS = 0;
    /** 参数为空 */
    public static final int PARAM_BLANK = 100000;
    /** 应用未配置密钥 */
    public static final int UNKNOWN_APP = 100001;
    /** 签名错误 */
    public static final int BAD_SIGNATURE = 100002;

    /**
     * 应用验签：签名应为 Base64(HmacSHA256(应用密钥, signData))，应用密钥为system.properties中的app.&lt;appId&gt;.secret
     */
    public int verify(RequestBean request) {
        // Blank follows StrKit.isBlank; the tests show that null, empty and whitespace-only values
        // all give PARAM_BLANK. serverId and seqId are not checked.
        if (null == request || StrKit.isBlank(request.getAppId()) || StrKit.isBlank(request.getSignData())
                || StrKit.isBlank(request.getSignature())) {
            return PARAM_BLANK;
        }
        // The key is built from the app id, e.g. appId demo reads app.demo.secret.
        String secret = PropKit.use("system.properties").get("app." + request.getAppId() + ".secret");
        if (StrKit.isBlank(secret)) {
            return UNKNOWN_APP;
        }
        byte[] expected = sign(secret, request.getSignData()).getBytes(StandardCharsets.UTF_8);
        byte[] actual = request.getSignature().getBytes(StandardCharsets.UTF_8);
        // MessageDigest.isEqual compares the whole arrays, so the time taken does not depend on
        // where the first differing byte is; unequal lengths give false.
        return MessageDigest.isEqual(expected, actual) ? SUCCESS : BAD_SIGNATURE;
    }

    private static String sign(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so an algorithm or key failure reaches the caller as an
            // exception, not as a code.
            throw new IllegalStateException("HmacSHA256签名失败", e);
        }
    }
}
