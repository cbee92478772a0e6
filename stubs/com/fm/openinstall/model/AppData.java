// Stand-in for OpenInstall's install data: the channel and the custom data.
package com.fm.openinstall.model;

public class AppData {
    final String channel;
    final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() { return channel; }

    public String getData() { return data; }

    @Override
    public String toString() {
        return "AppData{channel=" + channel + ", data=" + data + "}";
    }
}
