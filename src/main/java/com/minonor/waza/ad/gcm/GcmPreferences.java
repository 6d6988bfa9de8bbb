/*
 * An empty class; the registration service writes its preference key as a literal instead.
 */
package com.minonor.waza.ad.gcm;

public class GcmPreferences {
}
