/* Stand-in for the channel reader library: the channel found in the app's package file. */
package com.apk.channel.reader;

public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
