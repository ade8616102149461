/*
 * Parses UUID text; any failure, including null input, yields null.
 */
package com.galdatro.common.util;

import java.util.UUID;

public class UUIDs {
  public static UUID parseUUID(String uuid) {
    try {
      return UUID.fromString(uuid);
    } catch (final Throwable t) {
      return null;
    }
  }
}
