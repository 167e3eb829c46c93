/*
 * Holds string constants naming two custom Android permissions, grouped in a nested permission
 * class.
 */
package com.galtedex;

public final class Manifest
{
    public final static class permission
    {
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final java.lang.String JPUSH_MESSAGE="com.galtedex.permission.JPUSH_MESSAGE";
    }
}
