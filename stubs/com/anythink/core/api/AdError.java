// Stand-in for AnyThink's load error.
package com.anythink.core.api;

public class AdError {
    final String code;
    final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getFullErrorInfo() {
        return "code:" + code + ", desc:" + desc;
    }
}
