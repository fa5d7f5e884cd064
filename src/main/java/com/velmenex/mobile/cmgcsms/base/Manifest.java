/*
 * Exposes one permission name as a string constant.
 */
package com.velmenex.mobile.cmgcsms.base;

public final class Manifest {

    public static final class permission {
        /**
         * Compile-time constant, so code using it inlines this value.
         */
        public static final String JPUSH_MESSAGE = "com.velmenex.justsingxm.permission.JPUSH_MESSAGE";
    }
}
