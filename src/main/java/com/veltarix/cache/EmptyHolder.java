/*
 * Declares an empty public class with no fields or methods.
 */
package com.veltarix.cache;

public class EmptyHolder
{
}
