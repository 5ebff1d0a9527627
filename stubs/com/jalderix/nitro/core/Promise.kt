// Stand-in for the Nitro core's Promise: settled once, by a value or an error, and handing the
// outcome to the callbacks added before or after.
package com.jalderix.nitro.core

class Promise<T> {
  private var settled = false
  private var value: T? = null
  private var error: Throwable? = null
  private val onResolved = mutableListOf<(T) -> Unit>()
  private val onRejected = mutableListOf<(Throwable) -> Unit>()

  fun resolve(result: T) {
    if (settled) return
    settled = true
    value = result
    onResolved.forEach { it(result) }
  }

  fun reject(failure: Throwable) {
    if (settled) return
    settled = true
    error = failure
    onRejected.forEach { it(failure) }
  }

  @Suppress("UNCHECKED_CAST")
  fun then(callback: (T) -> Unit): Promise<T> {
    if (!settled) onResolved.add(callback) else if (error == null) callback(value as T)
    return this
  }

  fun catch(callback: (Throwable) -> Unit): Promise<T> {
    if (!settled) onRejected.add(callback) else error?.let(callback)
    return this
  }
}
