// Stand-in for React Native's module info provider.
package f2;

import com.facebook.react.module.model.ReactModuleInfo;

import java.util.Map;

public interface a_2 {
  Map<String, ReactModuleInfo> a();
}
