/*
 * Declares an empty class in the in-memory cache package, with no fields or methods.
 */
package com.solmeren.starter.plugins.cache.memory;

public class CaffeineCache {


}
