// Stand-in for React Native's module spec: a provider of one view manager.
package com.facebook.react.bridge;

import javax.inject.Provider;

public final class ModuleSpec {
  private final Provider<? extends NativeModule> provider;

  private ModuleSpec(Provider<? extends NativeModule> provider) {
    this.provider = provider;
  }

  public static ModuleSpec viewManagerSpec(Provider<? extends NativeModule> provider) {
    return new ModuleSpec(provider);
  }

  public Provider<? extends NativeModule> getProvider() {
    return provider;
  }
}
