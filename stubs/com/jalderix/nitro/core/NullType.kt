// Stand-in for the Nitro core's null value, one side of a variant.
package com.jalderix.nitro.core

object NullType
