/*
 * Stand-in for the channel reader library. The channel is packed into the app's own package
 * file as its zip comment ("channel=NAME" or just NAME); there is none when the file has no
 * comment or cannot be read.
 */
package com.apk.channel.reader;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelHelper {

    public static ChannelInfo getChannelInfo(Context context) {
        String comment = null;
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            comment = apk.getComment();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (comment == null || comment.trim().isEmpty()) {
            return null;
        }
        comment = comment.trim();
        return new ChannelInfo(comment.startsWith("channel=") ? comment.substring(8) : comment);
    }

    public static String getChannel(Context context) {
        ChannelInfo info = getChannelInfo(context);
        return info == null ? null : info.getChannel();
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = getChannel(context);
        return channel == null ? defaultChannel : channel;
    }
}
