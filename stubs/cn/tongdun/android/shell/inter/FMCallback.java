// Stand-in for the Tongdun SDK's blackbox callback.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackbox);
}
