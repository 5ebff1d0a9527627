// Stand-in for the Nitro core's registry: JavaScript makes a hybrid object by its registered name.
package com.jalderix.nitro.core

object HybridObjectRegistry {
  private val constructors = mutableMapOf<String, () -> HybridObject>()

  fun registerHybridObjectConstructor(name: String, constructor: () -> HybridObject) {
    constructors[name] = constructor
  }

  fun createHybridObject(name: String): HybridObject =
    constructors[name]?.invoke() ?: throw IllegalArgumentException("No HybridObject registered as $name")
}
