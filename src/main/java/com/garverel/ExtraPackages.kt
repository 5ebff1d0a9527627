package com.garverel

import com.facebook.react.ReactPackage

/**
 * Packages added by hand after the autolinked ones and CallerIdPackage; none so far.
 */
object ExtraPackages {
  val packages: List<ReactPackage> = emptyList()
}
