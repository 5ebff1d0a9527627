// Stand-in for React Native's map builder.
package O1;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
  private c_2() {}

  public static <K, V> Map<K, V> b() {
    return new HashMap<>();
  }
}
