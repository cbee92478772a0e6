/*
 * Carries a server event from TGClient.postEvent; data is null, a String for JSON primitives, or
 * the JsonElement itself.
 */
package net.fenrelix.answer.model;

/**
 * 服务端指令，经 EventBus 发给 GameActivity
 */
public class MessageEvent {
    final int code;
    final Object data;

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
