/*
 * Authenticates CAS users through the Shiro parent realm, then builds an Operator from the ticket
 * credential and the CAS attribute map and stores it in OperatorUtil. Authorization ignores the
 * principals it is given and reads whatever operator OperatorUtil holds, so permissions appear
 * only after authentication has stored one.
 */
package com.ralvalor.platform.security.realm;

import com.ralvalor.platform.security.bean.Operator;
import com.ralvalor.platform.security.provider.OperatorProvider;
import com.ralvalor.platform.security.utils.OperatorUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cas.CasRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * <code>SecurityPermissionsCasRealm</code> 扩展了{@link org.apache.shiro.cas.CasRealm}， 实现了对操作所有权限的封装。
 */
public class SecurityPermissionsCasRealm extends CasRealm {

    /**
     * Injected by the container; a missing provider fails authentication with a
     * NullPointerException.
     */
    @Resource
    private OperatorProvider operatorProvider;

    /**
     * 根据当前操作获取其拥有的所有权限
     *
     * @see org.apache.shiro.realm.AuthorizingRealm#doGetAuthorizationInfo(org.apache.shiro.subject.PrincipalCollection)
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        Operator operator = OperatorUtil.getOperator();
        // An empty info grants no permissions at all.
        if (operator == null || operator.getPermissions().isEmpty()) {
            return info;
        }
        info.addStringPermissions(operator.getPermissions());
        return info;
    }

    /**
     * 根据{@link AuthenticationToken}获取{@link org.apache.shiro.authc.AuthenticationInfo} 对象，构造
     * 出具体的{@link com.ralvalor.platform.security.bean.Operator}操作，并交给{@link OperatorUtil}保存。
     *
     * @see org.apache.shiro.cas.CasRealm#doGetAuthenticationInfo(org.apache.shiro.authc.AuthenticationToken)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
            throws AuthenticationException {
        // The parent validates the CAS ticket and returns null when the token carries none.
        AuthenticationInfo info = super.doGetAuthenticationInfo(token);
        if (null == info) { // 没有ticket时，交由Shiro按认证失败处理
            return null;
        }

        // Default empty map, so the provider never receives null attributes.
        Map<String, Object> attributes = Collections.emptyMap();
        List<Object> principals = info.getPrincipals().asList();
        // The parent puts the user id first and the attribute map second, so index 1 holds the
        // attributes only when CAS returned them.
        if (null != principals && principals.size() > 1
                && principals.get(1) instanceof Map) {
            attributes = (Map<String, Object>) principals.get(1);
        }
        Operator operator = operatorProvider.provideOperator(
                (String) info.getCredentials(), attributes);
        // A null operator leaves OperatorUtil unchanged, but authentication still succeeds.
        if (operator != null) {
            OperatorUtil.setOperator(operator);
        }
        return info;
    }

}
