/*
 * Holds a version constant for the MAX adapter package.
 */
package com.alrebex.max

object MaxConst {
    const val ADAPTER_VERSION: String = "1"
}
