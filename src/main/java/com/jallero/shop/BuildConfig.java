package com.jallero.shop;

/**
 *  the debug/release switch
 */
final public class BuildConfig {
    public final static boolean DEBUG = true;
}
