/*
 * Empty abstract type with no members.
 */
package com.velvatra.common.utils;

public abstract class PrivateConstructorMarker {}
