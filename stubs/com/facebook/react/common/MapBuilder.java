// Stand-in for React Native's map builder.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
  private MapBuilder() {}

  public static <K, V> Map<K, V> newHashMap() {
    return new HashMap<>();
  }
}
