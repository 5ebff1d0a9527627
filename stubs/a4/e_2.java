// Stand-in for React Native's lazy helper: hands on to kotlin's lazy.
package a4;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class e_2 {
  private e_2() {}

  public static <T> Lazy<T> b(Function0<? extends T> initializer) {
    return LazyKt.lazy(initializer);
  }
}
