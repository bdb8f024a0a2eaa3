package com.dalsaria.myapp.util.base.tools;

import com.dalsaria.myapp.Config;

/**
 * Where downloaded packages are kept. tuitu resolves these once per process; MainActivity and
 * PackageReceivercc build the cached file's path from cachePath and apkFileName.
 */
public class ApkCacheConfig {
    // 缓存目录，外部存储时以 "/" 结尾
    public static String cachePath;
    // 外部存储是否挂载
    public static boolean sdcardMounted;
    // DCIM 是否可写
    public static boolean dcimWritable;
    // 缓存安装包名称
    public static String apkFileName = Config.ApkName;
}
