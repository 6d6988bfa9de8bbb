/*
 * Declares a final class whose only member is an empty nested permission class.
 */
package com.minonor.waza.ad;

public final class Manifest {
    public static final class permission {
    }
}
