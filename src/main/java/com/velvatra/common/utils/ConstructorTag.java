package com.velvatra.common.utils;

/**
 * Empty marker type without members.
 */
abstract class ConstructorTag {
}
