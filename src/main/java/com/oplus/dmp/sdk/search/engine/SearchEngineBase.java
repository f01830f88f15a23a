/*
 * Declares an empty abstract base class; subclasses inherit no state or behavior.
 */
package com.oplus.dmp.sdk.search.engine;

public abstract class SearchEngineBase {}
