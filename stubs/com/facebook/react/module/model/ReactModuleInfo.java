// Stand-in for React Native's module info: a module's name and class and how it is loaded.
package com.facebook.react.module.model;

public final class ReactModuleInfo {
  private final String name;
  private final String className;

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
    this.name = name;
    this.className = className;
  }

  public String name() {
    return name;
  }

  public String className() {
    return className;
  }
}
