/*
 * Builds and checks HTTP header maps whose keys match regardless of case, by storing every key
 * lowercased in a private map backed by a HashMap. Header values are normalized to lists of
 * strings, with single values wrapped. The returned maps are unmodifiable views, but any lists
 * inside them stay as they were built. Merging, validating and reading the first value all work on
 * this same shape.
 */
package com.galdatro.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.function.BiConsumer;
import java8.util.function.Consumer;

/**
 * Utility class for managing HTTP headers
 */
public class Headers {
    public static <V> Map<String, V> createCaseInsensitiveMap(Consumer<BiConsumer<String, V>> consumer) {
        Map<String, V> map = caseInsensitiveMap();

        // The consumer receives the map's put method and may call it any number of times; keys
        // that differ only in case overwrite each other, and the map is frozen only after the
        // consumer returns.
        consumer.accept(map::put);

        return Collections.unmodifiableMap(map);
    }

    public static <V> Map<String, V> caseInsensitiveMap() {
        return new CaseInsensitiveMap<>();
    }

    public static <V> Map<String, V> caseInsensitiveMap(Map<String, V> map) {
        return new CaseInsensitiveMap<>(map);
    }

    public static <V> Map<String, V> caseInsensitiveMap(String... keyValues) {
        // Exact duplicate keys throw in mapWithObjects, but keys that differ only in case pass
        // that check and then collapse into one lowercased key, with HashMap iteration order
        // deciding which value survives.
        return new CaseInsensitiveMap<>(CollectionUtils.mapWithObjects(keyValues));
    }

    /**
     * Normalizes a map of key/value pairs into a Map<> where values
     * are List<String>s of values for that key.
     */
    public static Map<String, List<String>> headerMap(Map<String, String> map) {
        Map<String, List<String>> hm = caseInsensitiveMap();
        // Each String value becomes a one-element list, a null value is not a String and is stored
        // as null, and keys that differ only in case collide as above.
        java8.util.stream.StreamSupport.stream(map.keySet()).forEach((key) -> {
            Object object = map.get(key);

            if (object instanceof String) {
                object = CollectionUtils.list(map.get(key));
            }

            hm.put(key, (List<String>) object);
        });
        return Collections.unmodifiableMap(hm);
    }

    /**
     * Normalizes a series of key/value pairs into a Map<> where values
     * are List<String>s of values for that key.
     */
    public static Map<String, List<String>> headerMap(String... keyValues) {
        Map<String, List<String>> hm = caseInsensitiveMap();

        if (keyValues != null) {
            for (int i = 0; i < keyValues.length; i += 2) {
                String key = keyValues[i];
                String value = (i + 1) < keyValues.length ? keyValues[i + 1] : null;

                List<String> list;

                // Non-null values for the same key, in any case, accumulate in order, so
                // ("Accept", "a", "accept", "b") gives accept=[a, b]; a null value, including the
                // missing partner at the end of an odd-length array, maps the key to null and
                // drops the values gathered so far.
                if (value != null) {
                    if (!hm.containsKey(key)) {
                        // Common case where there is only one value
                        // so only allocate space for one.
                        list = new ArrayList<>(1);
                        hm.put(key, list);
                    } else {
                        list = hm.get(key);
                    }
                    list.add(value);
                } else {
                    hm.put(key, null);
                }
            }
        }

        return Collections.unmodifiableMap(hm);
    }

    /**
     * Merges two map of Strings->List<String>
     */
    public static Map<String, List<String>> mergeHeaderMap(Map<String, List<String>> map0, Map<String, List<String>> map1) {
        // The entries of map1 replace whole lists of map0 for the same key, ignoring case, instead
        // of being concatenated: {Accept=[a]} merged with {accept=[b]} gives {accept=[b]}.
        Map<String, List<String>> map = caseInsensitiveMap(map0);

        map.putAll(map1);

        return Collections.unmodifiableMap(map);
    }

    /**
     * Checks that every key is a String and every value is a List
     * containing only Strings.
     */
    public static void validateHeaders(Map headers) {
        if (headers != null) {
            // The first offending entry ends the check with a RuntimeException; a null value fails
            // the List test and a null element fails the String test, while a null map passes.
            java8.util.stream.StreamSupport.stream(headers.keySet()).forEach((k) -> {
                if (!(k instanceof String)) {
                    throw new RuntimeException("Response header key '" + k + "' is not a String");
                }

                Object value = headers.get(k);

                if (!(value instanceof List)) {
                    throw new RuntimeException("Response header '" + k + "' had non-List value '" + value + "'");
                }

                java8.util.stream.StreamSupport.stream((List) value).forEach((element) -> {
                    if (!(element instanceof String)) {
                        throw new RuntimeException("Response header '" + k + "' had value containing non-String element '" + element + "'");
                    }
                });
            });
        }
    }

    public static String firstValue(Map<String, List<String>> map, String key) {
        // A missing key gives null, and so does a key mapped to null or to an empty list; case is
        // ignored only when the map is case-insensitive.
        if (!map.containsKey(key)) {
            return null;
        }

        List<String> values = map.get(key);

        return values == null || values.size() == 0 ? null : values.get(0);
    }

    /**
     * Case insensitive Map which only supports String keys.
     */
    private static class CaseInsensitiveMap<V> implements Map<String, V> {
        private HashMap<String, V> underlying = new HashMap<>();

        CaseInsensitiveMap() {
        }

        CaseInsensitiveMap(Map<String, V> m) {
            this();
            putMapEntries(m);
        }

        private void putMapEntries(Map<? extends String, ? extends V> m) {
            Set<? extends Entry<? extends String, ? extends V>> set = m.entrySet();
            for (Map.Entry<? extends String, ? extends V> e : set) {
                String key = e.getKey();
                V value = e.getValue();
                // Keys are lowercased with the default locale as they come in, so keySet and
                // entrySet later show lowercased keys; a null key throws NullPointerException.
                underlying.put(key.toLowerCase(), value);
            }
        }

        public int size() {
            return underlying.size();
        }

        public boolean isEmpty() {
            return underlying.isEmpty();
        }

        /**
         * Lookups cast the argument to String, so a key that is not a String throws
         * ClassCastException instead of returning false.
         */
        public boolean containsKey(Object o) {
            return underlying.containsKey(((String) o).toLowerCase());
        }

        public boolean containsValue(Object o) {
            return underlying.containsValue(o);
        }

        public V get(Object key) {
            return underlying.get(((String) key).toLowerCase());
        }

        public V put(String key, V value) {
            return underlying.put(key.toLowerCase(), value);
        }

        public V remove(Object key) {
            return underlying.remove(((String) key).toLowerCase());
        }

        public void putAll(Map m) {
            putMapEntries(m);
        }

        public void clear() {
            underlying.clear();
        }

        public Set<String> keySet() {
            // These are the backing HashMap's own views, so changes made through them reach the
            // map directly.
            return underlying.keySet();
        }

        public Collection<V> values() {
            return underlying.values();
        }

        public Set<Entry<String, V>> entrySet() {
            return underlying.entrySet();
        }

        public boolean equals(Object o) {
            // Equality and hashing are those of the lowercased backing map.
            return underlying.equals(o);
        }

        public int hashCode() {
            return underlying.hashCode();
        }

        public String toString() {
            return underlying.toString();
        }
    }
}
