package com.ixrorio.hsp;

/**
 * The outcome of an SDK call: a domain ("LOGINSERVICE", "PUSH", ...), a code (0 = success) and a
 * detail text. Every factory call returns a new object, because callers change the detail in place.
 */
public class HSPResult {

    private final String mDomain;
    private final int mCode;
    private final int mOriginalCode;
    private String mDetail;

    private HSPResult(String domain, int code, int originalCode, String detail) {
        mDomain = domain;
        mCode = code;
        mOriginalCode = originalCode;
        mDetail = detail;
    }

    public static HSPResult getSuccessResult(String domain) {
        return new HSPResult(domain, 0, 0, "Success");
    }

    public static HSPResult getResult(String domain, int code) {
        return new HSPResult(domain, code, code, "");
    }

    public static HSPResult getResult(String domain, int code, String detail) {
        return new HSPResult(domain, code, code, detail);
    }

    /** originalCode: the underlying code the failure came from. */
    public static HSPResult getResult(String domain, int code, int originalCode, String detail) {
        return new HSPResult(domain, code, originalCode, detail);
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getCode() {
        return mCode;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    @Override
    public String toString() {
        return "HSPResult [domain=" + mDomain + ", code=" + mCode
                + (mOriginalCode != mCode ? ", originalCode=" + mOriginalCode : "")
                + ", detail=" + mDetail + "]";
    }
}
