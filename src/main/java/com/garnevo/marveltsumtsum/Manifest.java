/*
 * Holds the custom permission name used for receiving push notifications.
 */
package com.garnevo.marveltsumtsum;

public final class Manifest {

    public static final class permission {
        /**
         * プッシュ通知の受け取りのためのパーミッション。
         */
        public static final String C2D_MESSAGE = "com.garnevo.marveltsumtsum.permission.C2D_MESSAGE";
    }
}
