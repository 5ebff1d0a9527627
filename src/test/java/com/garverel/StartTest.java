/*
 * Launches MainActivity under Robolectric and checks that the React host started with the expected
 * component, packages in order and native modules, printing each so a run shows what came up.
 */
package com.garverel;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does and prints what started: the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void mainActivityStartsTheHostWithEveryPackageInOrder() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactHost host = ((MainApplication) activity.getApplication()).getReactHost();
    // The test expects the React context to exist as soon as setup returns.
    ReactApplicationContext context = host.getCurrentReactContext();
    List<String> packages = new ArrayList<>();
    for (ReactPackage reactPackage : host.getPackages()) {
      packages.add(reactPackage.getClass().getSimpleName());
    }
    String component = activity.getReactActivityDelegate().getMainComponentName();
    System.out.println("Started component: " + component);
    System.out.println("Packages: " + packages);
    System.out.println("Native modules: " + context.getNativeModules().keySet());

    assertEquals("GarveRel", component);
    // Autolinked packages come first in their list order, then CallerIdPackage.
    assertEquals(List.of("SvgPackage", "SensitiveInfoPackage", "CallerIdPackage"), packages);
    // SensitiveInfoPackage registers a hybrid object instead of a module, so only the caller-ID
    // and SVG modules appear.
    assertEquals(List.of("RNCallerId", "RNSVGRenderableModule", "RNSVGSvgViewModule"),
        new ArrayList<>(context.getNativeModules().keySet()));
    // Each method is called with only a promise and must resolve it with true.
    for (String method : List.of("reloadExtension", "setCallerList", "removeAllCallers")) {
      TestPromise promise = new TestPromise();
      context.callMethod("RNCallerId", method, promise);
      assertEquals(true, promise.value);
    }
  }
}
