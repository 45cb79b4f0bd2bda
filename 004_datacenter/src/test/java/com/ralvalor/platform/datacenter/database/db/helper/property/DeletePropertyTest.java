/*
 * Checks how DeleteField and DeleteProperty turn a field and its values into a where clause: one
 * value gives an equals test, and several give an in list bound to a single named parameter.
 */
package com.ralvalor.platform.datacenter.database.db.helper.property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class DeletePropertyTest {

    @Test
    public void whereUsesEqualsForOneValueAndInForSeveral() {
        DeleteField one = DeleteField.create("code", "a");
        assertEquals(" where code = :code", one.getWhere());
        assertEquals("a", one.getParams().getValue("code"));

        SqlParameterSource several = DeleteField.create("id", 1, 2).getParams();
        assertEquals(" where id in (:id)", DeleteField.create("id", 1, 2).getWhere());
        // DeleteField exposes several values as a List through a SqlParameterSource, while
        // DeleteProperty returns them from a plain map as an Object array.
        assertEquals(Arrays.asList(1, 2), several.getValue("id"));

        assertEquals(" where code = :code", DeleteProperty.create("code", "a").getWhere());
        assertEquals("a", DeleteProperty.create("code", "a").getParams().get("code"));
        assertEquals(" where id in (:id)", DeleteProperty.create("id", 1, 2).getWhere());
        assertArrayEquals(new Object[] { 1, 2 }, (Object[]) DeleteProperty.create("id", 1, 2).getParams().get("id"));
    }
}
