// Stand-in for react-native-svg's root view manager (a renderer, not rebuilt here).
package com.horcrux.svg;

public class SvgViewManager extends RenderableViewManager {
  public SvgViewManager() {
    super("RNSVGSvgViewAndroid");
  }
}
