// Stand-in for a JShare platform (WeChat and the like).
package cn.jiguang.share.android.api;

public class Platform {
    final String name;

    public Platform(String name) {
        this.name = name;
    }
}
