/*
 * Declares an empty class with no fields or methods.
 */
package com.minonor.waza.ad.util;

public class ConstantUtil {

}
