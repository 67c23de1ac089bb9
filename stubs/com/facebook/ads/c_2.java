// Stand-in for the Facebook Audience Network ad error (ad networks are not rebuilt here).
package com.facebook.ads;

public class c_2 {
    private final int code;
    private final String message;

    public c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
