/*
 * Registers the SVG view managers and two native modules with React Native. A name-to-spec map is
 * built once, on first use, and cached. It pairs each JS view name with a provider that constructs
 * a new manager. getViewManagers, getViewManagerNames and createViewManager all read this one map,
 * so React can list the names up front and create a single manager by name when it is needed.
 * getModule creates the two native modules by name. getReactModuleInfoProvider describes those
 * modules, using a generated provider class when one exists and the modules' @ReactModule
 * annotations otherwise.
 */
package com.horcrux.svg;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

public class SvgPackage extends BaseReactPackage implements ViewManagerOnDemandReactPackage {
    /**
     * Cache of view name to spec; null until the first getViewManagersMap call fills it.
     */
    private Map<String, ModuleSpec> mViewManagers;

    /**
     * The context is not used to build the entries; every call after the first returns the same
     * cached map.
     */
    private Map<String, ModuleSpec> getViewManagersMap(final ReactApplicationContext reactContext) {
        // Builds the map only on the first call; later calls skip straight to the return.
        if (mViewManagers == null) {
            Map<String, ModuleSpec> viewManagers = MapBuilder.newHashMap();
            // Each key is the view name used on the JS side. Its provider builds a new manager on
            // every get call, so each caller that goes through the provider receives its own
            // instance.
            viewManagers.put("RNSVGGroup", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.GroupViewManager();
                }
            }));
            viewManagers.put("RNSVGPath", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.PathViewManager();
                }
            }));
            viewManagers.put("RNSVGCircle", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.CircleViewManager();
                }
            }));
            viewManagers.put("RNSVGEllipse", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.EllipseViewManager();
                }
            }));
            viewManagers.put("RNSVGLine", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.LineViewManager();
                }
            }));
            viewManagers.put("RNSVGRect", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.RectViewManager();
                }
            }));
            viewManagers.put("RNSVGText", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.TextViewManager();
                }
            }));
            viewManagers.put("RNSVGTSpan", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.TSpanViewManager();
                }
            }));
            viewManagers.put("RNSVGTextPath", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.TextPathViewManager();
                }
            }));
            viewManagers.put("RNSVGImage", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.ImageViewManager();
                }
            }));
            viewManagers.put("RNSVGClipPath", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.ClipPathViewManager();
                }
            }));
            viewManagers.put("RNSVGDefs", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.DefsViewManager();
                }
            }));
            viewManagers.put("RNSVGUse", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.UseViewManager();
                }
            }));
            viewManagers.put("RNSVGSymbol", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.SymbolManager();
                }
            }));
            // Gradient, pattern and mask entries follow the same name-to-manager pattern as the
            // shape entries above.
            viewManagers.put("RNSVGLinearGradient", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.LinearGradientManager();
                }
            }));
            viewManagers.put("RNSVGRadialGradient", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.RadialGradientManager();
                }
            }));
            viewManagers.put("RNSVGPattern", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.PatternManager();
                }
            }));
            viewManagers.put("RNSVGMask", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.MaskManager();
                }
            }));
            // The filter container and the Fe* primitive entries each map to their own manager
            // class.
            viewManagers.put("RNSVGFilter", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FilterManager();
                }
            }));
            viewManagers.put("RNSVGFeBlend", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeBlendManager();
                }
            }));
            viewManagers.put("RNSVGFeColorMatrix", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeColorMatrixManager();
                }
            }));
            viewManagers.put("RNSVGFeComposite", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeCompositeManager();
                }
            }));
            viewManagers.put("RNSVGFeFlood", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeFloodManager();
                }
            }));
            viewManagers.put("RNSVGFeGaussianBlur", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeGaussianBlurManager();
                }
            }));
            viewManagers.put("RNSVGFeMerge", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeMergeManager();
                }
            }));
            viewManagers.put("RNSVGFeOffset", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.FeOffsetManager();
                }
            }));
            viewManagers.put("RNSVGForeignObject", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.ForeignObjectManager();
                }
            }));
            viewManagers.put("RNSVGMarker", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new RenderableViewManager.MarkerManager();
                }
            }));
            // The root view is the only entry whose manager is a standalone class rather than a
            // RenderableViewManager nested class.
            viewManagers.put("RNSVGSvgViewAndroid", ModuleSpec.viewManagerSpec(new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                    return new SvgViewManager();
                }
            }));
            // The field is assigned only after every entry has been put, so the cached map is
            // never partly filled.
            mViewManagers = viewManagers;
        }
        return mViewManagers;
    }

    /**
     * This package contributes no JS modules, so the list is always empty.
     */
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    protected List<ModuleSpec> getViewManagers(final ReactApplicationContext reactContext) {
        // Copies the values into a new list, so changes made by the caller cannot reach the cache;
        // the order follows the hash map and is not fixed.
        return new ArrayList<>(getViewManagersMap(reactContext).values());
    }

    @Override
    public ViewManager createViewManager(
        ReactApplicationContext reactContext,
        String viewManagerName
    ) {
        // Looks up the name in the same map that getViewManagerNames lists, so any listed name can
        // be resolved here.
        ModuleSpec spec = getViewManagersMap(reactContext).get(viewManagerName);
        if (spec != null) {
            // Calling the provider creates a new manager. The cast is needed because the provider
            // is typed to return NativeModule.
            return (ViewManager) spec.getProvider().get();
        }
        // Names that are not in the map, such as names from other packages, return null.
        return null;
    }

    @Override
    public List<String> getViewManagerNames(final ReactApplicationContext reactContext) {
        // Returns a copy of the keys, which is exactly the set of names createViewManager accepts.
        return new ArrayList<>(getViewManagersMap(reactContext).keySet());
    }

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Matches the exact module name; each call constructs a new module bound to the given
        // context.
        switch (name) {
            case "RNSVGRenderableModule":
                return new RNSVGRenderableManager(reactContext);
            case "RNSVGSvgViewModule":
                return new SvgViewModule(reactContext);
            default:
                // Any other name returns null.
                return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        try {
            // Looks up, by name, the provider class generated for this package from the modules'
            // @ReactModule annotations.
            Class<?> reactModuleInfoProviderClass =
                    Class.forName("com.horcrux.svg.SvgPackage$$ReactModuleInfoProvider");
            // Instantiates the class reflectively through its no-argument constructor; a failure
            // here is handled by the second catch.
            return (ReactModuleInfoProvider) reactModuleInfoProviderClass.newInstance();
        } catch (ClassNotFoundException e) {
            // Without the generated provider, build the module info from the modules' annotations
            return new ReactModuleInfoProvider() {
                // Used only when the generated class is absent; it builds a new map from the
                // annotations on every call.
                @Override
                public Map<String, ReactModuleInfo> getReactModuleInfos() {
                    final Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();

                    // The same two classes that getModule constructs, so the info here covers
                    // exactly the modules it can return.
                    Class<?>[] moduleList = {SvgViewModule.class, RNSVGRenderableManager.class};
                    for (Class<?> moduleClass : moduleList) {
                        // The module name and flags are read from the class's @ReactModule
                        // annotation.
                        ReactModule reactModule = moduleClass.getAnnotation(ReactModule.class);
                        // Each entry is keyed by the annotation's name and records the class name
                        // and the annotation flags; the last flag is fixed to true for both
                        // modules rather than read from the annotation.
                        reactModuleInfoMap.put(
                                reactModule.name(), new ReactModuleInfo(
                                reactModule.name(),
                                moduleClass.getName(),
                                reactModule.canOverrideExistingModule(),
                                reactModule.needsEagerInit(),
                                reactModule.isCxxModule(),
                                true));
                    }

                    return reactModuleInfoMap;
                }
            };
        } catch (InstantiationException | IllegalAccessException e) {
            // A provider class that exists but cannot be instantiated is fatal, whereas a missing
            // class falls back to reading the annotations.
            throw new RuntimeException("No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
        }
    }
}
