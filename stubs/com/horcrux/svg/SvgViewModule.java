// Stand-in for react-native-svg's SVG view module (a renderer, not rebuilt here).
package com.horcrux.svg;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = SvgViewModule.NAME)
public class SvgViewModule extends ReactContextBaseJavaModule {
  public static final String NAME = "RNSVGSvgViewModule";

  public SvgViewModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
