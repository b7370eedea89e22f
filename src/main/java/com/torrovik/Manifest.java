/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.torrovik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.torrovik.permission.C2D_MESSAGE";
    }
}
