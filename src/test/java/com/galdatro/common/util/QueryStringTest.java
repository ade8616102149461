/*
 * Covers QueryString in both directions: fromMap builds an encoded string, and parse reads one
 * back into a map of value lists.
 */
package com.galdatro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QueryStringTest {
    @Test
    public void fromMapSortsKeysEncodesValuesAndKeepsNullValues() {
        Map<String, String> map = new HashMap<>();
        map.put("scope", "basic,password");
        map.put("b key", "x y&z");
        map.put("email", null);
        // Keys come out sorted, spaces become +, & and , are percent-encoded, and a null value
        // writes an empty one.
        assertEquals("b+key=x+y%26z&email=&scope=basic%2Cpassword", QueryString.fromMap(map));
    }

    @Test
    public void parseGroupsDecodedValuesByKeyInOrder() {
        // Keys keep first-appearance order and repeats collect; value gives null for both "c=" and
        // "d", and splits only at the first =.
        Map<String, List<String>> query = QueryString.parse("b=x+y%26z&a=1&a=2&c=&d&f=g=h");
        assertEquals(Arrays.asList("b", "a", "c", "d", "f"), new ArrayList<>(query.keySet()));
        assertEquals(Arrays.asList("1", "2"), query.get("a"));
        assertEquals("x y&z", QueryString.value(query, "b"));
        assertNull(QueryString.value(query, "c"));
        assertNull(QueryString.value(query, "d"));
        assertEquals("g=h", QueryString.value(query, "f"));
        assertNull(QueryString.value(query, "missing"));
        assertTrue(QueryString.parse("").isEmpty());
        assertTrue(QueryString.parse(null).isEmpty());
    }
}
