/*
 * Static settings shared across the app: screen size defaults, install-mode switches, the APK file
 * name, SD card state and SD_PATH.
 */
package com.dalsaria.myapp;

/**
 * 此类主要是配置文件用
 */
public class Config {
    public static int width = 1920;                       //屏幕宽度
    public static int height = 1080;                           //屏幕高度
    public static boolean tcl=false;                      //此版本是tcl版本
    public static final boolean silenceInstall = false;   //此版本是静默安装（不受系统认证限制
    public static final boolean adb = false;               //使用adb安装

    public static boolean noInstaller = false;            //老电视这种不能用隐式意图安装
    public static String ApkName = "dalsaria.apk";        //安装包名称
    public static boolean sdcardExist;                   //sd卡是否存在
    public static boolean sdCardPer;                      //是否有SD卡写入权限
    /**
     * Null until assigned; isApkFileExist passes it to the File constructor, which throws on null.
     */
    public static String SD_PATH;
}
