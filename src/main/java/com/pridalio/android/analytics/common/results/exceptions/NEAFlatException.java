/*
 * Checked exception whose only payload is one of five failure categories, each tied to a fixed
 * integer code from 1 to 5. Callers can branch on getExceptionType, or read the number through
 * getType, rather than parse a message.
 */
package com.pridalio.android.analytics.common.results.exceptions;

public class NEAFlatException extends Exception {

    private static final long serialVersionUID = 1L;

    NEExceptionType mType;

    public enum NEExceptionType {
        /**
         * Parameter Exception
         */
        PARAMETER_EXCEPTION(1),
        /**
         * Unsupported Encoding Exception
         */
        UNSUPPORTEDENCODING_EXCEPTION(2),
        /**
         * Client Protocol Exception
         */
        CLIENT_PROTOCOL_EXCEPTION(3),
        /**
         * URL Exception
         */
        URL_EXCEPTION(4),
        /**
         * Socket Time Out Exception
         */
        SOCKET_TIME_OUT_EXCEPTION(5);

        int mType;

        private NEExceptionType(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * The implicit super call passes no message or cause, so getMessage and getCause both return
     * null.
     */
    public NEAFlatException(NEExceptionType type) {
        mType = type;
    }

    public NEExceptionType getExceptionType() {
        return mType;
    }
}
