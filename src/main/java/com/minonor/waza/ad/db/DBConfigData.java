/*
 * Declares an empty public class with no fields or methods.
 */
package com.minonor.waza.ad.db;

public class DBConfigData {
}
