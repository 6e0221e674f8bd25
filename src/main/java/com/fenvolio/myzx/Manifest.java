/*
 * Holds the custom permission name for JPush messages as a constant.
 */
package com.fenvolio.myzx;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.fenvolio.myzx.permission.JPUSH_MESSAGE";
    }
}
