/*
 * Declares an abstract class with no fields or methods; it holds nothing.
 */
package com.velvatra.common;

public abstract class UnusedResourceClassD {}
