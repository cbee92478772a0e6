// Stand-in for Aliyun's device session: 10000 is success.
package net.security.device.api;

public class SecuritySession {
    public final int code;
    public final String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
