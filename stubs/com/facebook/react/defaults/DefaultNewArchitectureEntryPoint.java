// Stand-in for React Native's new-architecture switches: no Fabric renderer runs here.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  public static boolean getFabricEnabled() {
    return false;
  }
}
