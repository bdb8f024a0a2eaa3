/*
 * Public mutable statics readable and writable anywhere: default size 1920 by 1080, root flag
 * false.
 */
package com.myapp.tools;

public class Config {
    public static int width = 1920;
    public static int height = 1080;
    public static boolean hasRoot = false;
}
