// Stand-in for React Native's marker of modules that live on the JavaScript side.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
