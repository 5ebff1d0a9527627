// Stand-in for the support library's permission check: hands on to the framework's.
package y;

import android.content.Context;

public final class b_2 {
  private b_2() {}

  public static int a(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
