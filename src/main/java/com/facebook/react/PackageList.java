package com.facebook.react;

import android.app.Application;

import com.horcrux.svg.SvgPackage;
import com.jalderix.nitro.sensitiveinfo.SensitiveInfoPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's autolinking list: the packages of its native libraries, in link order.
 */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new SvgPackage(),
      new SensitiveInfoPackage()
    ));
  }
}
