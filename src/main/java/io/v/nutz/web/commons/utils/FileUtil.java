/*
 * Thin wrappers over Hutool for zipping a folder and deleting one.
 */
package io.v.nutz.web.commons.utils;

import cn.hutool.core.util.ZipUtil;

import java.io.File;

/**
 * 文件压缩与删除
 */
public class FileUtil {

    /**
     * 把 sourceDir 下的文件和目录压缩为 zipDir/zipName
     */
    public static void compressToZip(String sourceDir, String zipDir, String zipName) {
        // withSrcDir is false, which keeps the source folder name out of entry paths, so
        // sourceDir/a/b.txt is stored as a/b.txt.
        ZipUtil.zip(new File(zipDir, zipName).getAbsoluteFile(), false, new File(sourceDir).getAbsoluteFile());
    }

    public static void deleteDir(File dir) {
        cn.hutool.core.io.FileUtil.del(dir);
    }
}
