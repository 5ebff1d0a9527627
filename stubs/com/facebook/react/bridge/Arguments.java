// Stand-in for React Native's Arguments: maps, and their round trip through a Bundle.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Map;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static Bundle toBundle(WritableMap map) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : map.toHashMap().entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Double) {
        bundle.putDouble(entry.getKey(), (Double) value);
      } else if (value instanceof Integer) {
        bundle.putInt(entry.getKey(), (Integer) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(entry.getKey(), (Boolean) value);
      } else {
        // Other types are cast to String, so a nested map throws here, whereas React Native stores
        // it as a Bundle.
        bundle.putString(entry.getKey(), (String) value);
      }
    }
    return bundle;
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    for (String key : bundle.keySet()) {
      map.toHashMap().put(key, bundle.get(key));
    }
    return map;
  }
}
