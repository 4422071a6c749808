/*
 * Final class with no members or behaviour; it only declares a type.
 */
package com.veltarix.web20calc_free;

public final class EmptyHolder {
}
