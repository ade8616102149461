package com.galdatro.common.util;

import java.util.stream.Collectors;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryString {

  /**
   * Converts a map into a query-string.
   *
   * Note: at this time this method does not support multi-value or sub-query
   * values.
   */
  public static String fromMap(Map<String, String> map) {
    try {
      final StringBuffer buf = new StringBuffer();

      // Sort the keys.
      final String[] keys = map.keySet().toArray(new String[0]);

      // Sorting makes the output independent of the map's iteration order, so equal maps give
      // equal strings.
      Arrays.sort(keys);

      for (int index = 0, length = keys.length; index < length; index++) {
        if (index > 0) {
          buf.append('&');
        }

        final String key = keys[index];

        // URLEncoder uses form encoding, so a space becomes '+'.
        buf.append(URLEncoder.encode(key, "UTF-8"));

        buf.append('=');

        final String value = map.get(keys[index]);

        // A null value still emits "key=" with nothing after it.
        if (value != null) {
          buf.append(URLEncoder.encode(value, "UTF-8"));
        }
      }

      return buf.toString();
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a required charset on every Java platform, so this only satisfies the checked
      // exception.
      throw new RuntimeException(e);
    }
  }

  private static String urlDecode(String string) {
    // Null and empty both come back as null.
    if (string == null || string.equals("")) {
      return null;
    }

    try {
      return URLDecoder.decode(string, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  public static Map<String, List<String>> parse(String queryString) {
    // Null or empty input gives an immutable empty map.
    if (queryString == null || queryString.equals("")) {
      return Collections.emptyMap();
    }

    // Splits into key/value pairs and groups the decoded values by key, keeping
    // keys in order of appearance and duplicates in order.
    return Arrays.stream(queryString.split("&"))
        .map(QueryString::splitQueryParameter)
        .collect(Collectors.groupingBy(q -> q.getKey(), LinkedHashMap::new,
            Collectors.mapping(q -> q.getValue(), Collectors.mapping(
                    n ->
                          urlDecode(n), Collectors.toList()))));
  }

  /**
   * Returns the first value of the specified field (whether specified more than
   * once or not).
   *
   * @param params
   *          - a map as returned by the {@code parse()} method
   */
  public static String value(Map<String, List<String>> params, String name) {
    final List<String> values = params.get(name);

    // Null both when the name is absent and when its first value was empty.
    return (values == null || values.size() == 0) ? null : values.get(0);
  }

  private static AbstractMap.SimpleImmutableEntry<String, String> splitQueryParameter(String parameter) {
    final int idx = parameter.indexOf("=");
    // Keys are never decoded. A pair with no '=' or a leading '=' becomes its own key, so "=x" is
    // key "=x" with a null value.
    final String key = idx > 0 ? parameter.substring(0, idx) : parameter;
    final String value = idx > 0 && parameter.length() > idx + 1 ? parameter.substring(idx + 1) : null;

    return new AbstractMap.SimpleImmutableEntry<>(key, value);
  }
}
