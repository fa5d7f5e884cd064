/*
 * Holds one permission name as a compile-time string constant, which Java copies into every class
 * that references it.
 */
package com.velmenex.mobilemm3.base;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.velmenex.justsingxm.permission.JPUSH_MESSAGE";
    }
}
