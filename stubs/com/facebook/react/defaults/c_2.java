// Stand-in for React Native's default host factory. The mask marks the arguments left at their
// defaults; here only the context and the package list make the host.
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;

import java.util.List;

public final class c_2 {
  private c_2() {}

  public static ReactHost c(Context context, List<ReactPackage> packages, Object jsMainModulePath,
      Object jsBundleAssetPath, Object jsBundleFilePath, Object jsRuntimeFactory, boolean useDevSupport,
      Object cxxReactPackageProviders, Object exceptionHandler, Object bindingsInstaller, int mask, Object marker) {
    return new ReactHost(context, packages);
  }
}
