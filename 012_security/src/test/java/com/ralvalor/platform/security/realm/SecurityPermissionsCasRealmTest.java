/*
 * Logs a subject in with a CasToken through a SecurityPermissionsCasRealm whose ticket validator
 * is replaced by a lambda and whose operatorProvider field is set by reflection. The test checks
 * what the provider receives, that the operator it returns becomes the current operator, and that
 * the subject's permissions are exactly the ones the provider put on that operator.
 */
package com.ralvalor.platform.security.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.platform.security.bean.Operator;
import com.ralvalor.platform.security.provider.OperatorProvider;
import com.ralvalor.platform.security.utils.OperatorUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.cas.CasToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.validation.AssertionImpl;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;
import org.junit.After;
import org.junit.Test;

public class SecurityPermissionsCasRealmTest {

    @After
    public void unbind() {
        ThreadContext.remove();
    }

    @Test
    public void loginGivesProvidersOperatorAndPermissions() throws Exception {
        // 替身验票：只认 ST-1，返回用户 amy 及其属性
        TicketValidator validator = (ticket, service) -> {
            if (!"ST-1".equals(ticket)) {
                throw new TicketValidationException("无效的票据：" + ticket);
            }
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("permissions", "dic:view,dic:edit");
            return new AssertionImpl(new AttributePrincipalImpl("amy", attributes));
        };
        // Two slots let the lambda record the provider's arguments, because captured locals must
        // be effectively final.
        final Object[] provided = new Object[2];
        OperatorProvider provider = (id, attributes) -> {
            provided[0] = id;
            provided[1] = attributes;
            // The string "dic:view,dic:edit" splits into two permissions, so dic:edit is permitted
            // and dic:delete is not.
            return new Operator("amy", Arrays.asList(((String) attributes.get("permissions")).split(",")));
        };

        // Overriding createTicketValidator swaps the realm's ticket validation for the lambda
        // above, which accepts only ST-1.
        SecurityPermissionsCasRealm realm = new SecurityPermissionsCasRealm() {
            @Override
            protected TicketValidator createTicketValidator() {
                return validator;
            }
        };
        // getDeclaredField plus setAccessible writes the private field directly. The name must
        // match the field in SecurityPermissionsCasRealm exactly, or NoSuchFieldException fails
        // the test.
        Field field = SecurityPermissionsCasRealm.class.getDeclaredField("operatorProvider");
        field.setAccessible(true);
        field.set(realm, provider);

        Subject subject = new Subject.Builder(new DefaultSecurityManager(realm)).buildSubject();
        ThreadContext.bind(subject);
        subject.login(new CasToken("ST-1"));

        // The provider's first argument is the ticket ST-1 and not the user name amy. The second
        // is exactly the single attribute the validator put in.
        assertEquals("ST-1", provided[0]);
        assertEquals(Collections.singletonMap("permissions", "dic:view,dic:edit"), provided[1]);
        assertEquals("amy", OperatorUtil.getOperator().getId());
        assertTrue(subject.isPermitted("dic:edit"));
        assertFalse(subject.isPermitted("dic:delete"));
    }
}
