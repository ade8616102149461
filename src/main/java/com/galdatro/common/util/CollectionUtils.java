/*
 * Builds unmodifiable maps from arrays of alternating keys and values, and unmodifiable lists from
 * arrays, treating a null array as empty.
 */
package com.galdatro.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    @SuppressWarnings("unchecked")
    static public <K, V> Map<K, V> mapWithObjects(Object[] objects) {
        HashMap<Object, Object> map = new HashMap<>();

        if (objects != null) {
            // Keys sit at even indexes; with an odd length the last key maps to null, so {"a", 1,
            // "b"} gives a=1 and b=null, and a key repeated by equals throws.
            for (int i = 0; i < objects.length; i += 2) {
                Object key = objects[i];

                if (map.containsKey(key)) {
                    throw new RuntimeException("Duplicate key '" + key + "'");
                }

                Object value = ((i + 1) < objects.length) ? objects[i + 1] : null;

                map.put(key, value);
            }
        }

        return (Map<K, V>) Collections.unmodifiableMap(map);
    }

    static public <K, V> Map<K, V> map(Object... objects) {
        return mapWithObjects(objects);
    }

    static public <T> List<T> listWithObjects(T[] objects) {
        int size = objects == null ? 0 : objects.length;
        // Elements are copied into a new list, so later changes to the array do not show through.
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(objects[i]);
        }
        return Collections.unmodifiableList(list);
    }

    static public <T> List<T> list(T... items) {
        return listWithObjects(items);
    }
}
