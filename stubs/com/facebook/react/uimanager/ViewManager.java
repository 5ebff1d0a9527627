// Stand-in for React Native's view manager: here only its name, the component it serves.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;

public abstract class ViewManager implements NativeModule {}
