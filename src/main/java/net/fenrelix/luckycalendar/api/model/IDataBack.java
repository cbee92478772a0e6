/*
 * Callback pair for TGClient.post; error is null when the server answered with a nonzero code, and
 * code is -1 when the request itself failed.
 */
package net.fenrelix.luckycalendar.api.model;

/**
 * 接口回调，在主线程执行
 */
public abstract class IDataBack<T> {
    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable error, int code, String msg);
}
