// Stand-in for the TapTap login SDK's signed-in profile (a sign-in service).
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String unionid;
    private final String name;

    public Profile(String openid, String unionid, String name) {
        this.openid = openid;
        this.unionid = unionid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getName() {
        return name;
    }
}
