/*
 * Runs under Robolectric against a fresh package and context. The first test checks that every
 * view-manager name the package lists builds a manager reporting that same name, and that an
 * unknown name builds nothing. The second checks that the package makes its two modules by name
 * and that its module info gives each module's class.
 */
package com.horcrux.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SvgPackageTest {
  private final ReactApplicationContext context =
      new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final SvgPackage svgPackage = new SvgPackage();

  @Test
  public void everyListedNameGivesItsManagerAndAnUnknownOneNull() {
    assertEquals(29, svgPackage.getViewManagerNames(context).size());
    for (String name : svgPackage.getViewManagerNames(context)) {
      // A listed name with no manager would make createViewManager return null, and the getName
      // call would then fail with a NullPointerException rather than an assertion.
      assertEquals(name, svgPackage.createViewManager(context, name).getName());
    }
    assertNull(svgPackage.createViewManager(context, "RNSVGUnknown"));
  }

  @Test
  public void modulesByNameAndTheirInfoFromTheAnnotations() {
    assertTrue(svgPackage.getModule("RNSVGRenderableModule", context) instanceof RNSVGRenderableManager);
    assertTrue(svgPackage.getModule("RNSVGSvgViewModule", context) instanceof SvgViewModule);
    assertNull(svgPackage.getModule("Other", context));
    assertEquals(SvgViewModule.class.getName(),
        svgPackage.getReactModuleInfoProvider().getReactModuleInfos().get("RNSVGSvgViewModule").className());
    assertEquals(RNSVGRenderableManager.class.getName(),
        svgPackage.getReactModuleInfoProvider().getReactModuleInfos().get("RNSVGRenderableModule").className());
  }
}
