/*
 * Wraps zip4j to extract an archive into a directory, to compress a folder's contents into an
 * archive, and to remove an entry or a whole folder from an archive. Each method sets GBK as the
 * entry-name charset before touching entries, so names are read and written the same way. unZip
 * applies the password only when the archive is encrypted. zip uses deflate at normal level and
 * switches to AES-256 only when a password is given. Failures come out as TsException.
 */
package com.ts.file;

import com.ts.comm.SysString;
import com.ts.exception.TsException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * zip压缩文件
 */
public class SysZip {

    /**
     * 解压文件
     *
     * @param souFile 待解压文件
     * @param desDir  解压路径
     * @param pwd     解压密码
     */
    public static void unZip(String souFile, String desDir, String pwd) throws TsException {
        try {
            // 1、创建压缩文件对象
            ZipFile zipFile = new ZipFile(souFile);
            zipFile.setFileNameCharset("GBK");

            // 2、判断文件是否合法
            if (!zipFile.isValidZipFile()) {
                // Thrown inside the try, so the catch below wraps it in another TsException whose
                // message is this exception's toString.
                throw new TsException("压缩文件不合法,可能被损坏.");

            }

            // 2.1 设置密码 解密
            if (zipFile.isEncrypted()) {
                // A password passed for an unencrypted archive is ignored.
                zipFile.setPassword(pwd);
            }

            // 3、创建解压路径
            File destDir = new File(desDir);
            if (!destDir.exists()) {
                // mkdir creates only the final directory, so parent directories that do not exist
                // are not created here.
                destDir.mkdir();
            }
            // 4、开始解压
            zipFile.extractAll(desDir);
        } catch (Exception e) {
            throw  new TsException(e);
        }

    }


    public static void zip(String desZip, String souDir, String pwd) throws TsException {
        try {
            // 1、创建文件路径
            File fl = new File(souDir);
            // Only existence is checked; whether souDir is a directory is left to addFolder.
            if(!fl.exists()){
                throw new TsException("文件不存在！");
            }

            // 2、创建压缩文件对象
            ZipFile zipFile = new ZipFile(desZip);
            zipFile.setFileNameCharset("GBK");

            // 3、设置压缩参数
            ZipParameters parameters = new ZipParameters();
            // 3.1 压缩方式
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            // 3.2 压缩级别
            // DEFLATE_LEVEL_MAXIMUM(9) 最大压缩级别
            // DEFLATE_LEVEL_NORMAL(5)  正常压缩级别
            // DEFLATE_LEVEL_FAST(3)    快速压缩级别
            // DEFLATE_LEVEL_FASTEST(1) 最小压缩级别
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            // 3.3 是否加密
            if ( !SysString.isEmpty(pwd)) {
                parameters.setEncryptFiles(true);
                // 加密方式
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                // AES_STRENGTH_128 = 1;
                // AES_STRENGTH_192=2;
                // AES_STRENGTH_256=3;
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                // 密码
                parameters.setPassword(pwd);
            } else {
                parameters.setEncryptFiles(false);
            }
            // 3.4 是否压缩根目录   如果为false表示不把souDir这个目录加入到desZip的压缩文件中
            parameters.setIncludeRootFolder(false);

            // 4、开始压缩
            zipFile.addFolder(souDir, parameters);
        } catch (Exception e) {
            throw new TsException(e);
        }

    }

    public static void removeZipFile(String sPath, String removeFileName) throws TsException {
        try {
            ZipFile zipFile = new ZipFile(sPath);
            zipFile.setFileNameCharset("GBK");

            // Directory versus file is decided by the entry's own header inside the archive.
            FileHeader fileHeader = zipFile.getFileHeader(removeFileName);
            // 如果是文件夹
            if (fileHeader != null && fileHeader.isDirectory()) {
                // Removes, by name, the folder entry and every entry under it; the names are
                // copied first because each removal shrinks the archive's header list.
                List<String> names = new ArrayList<>();
                for (Object header : zipFile.getFileHeaders()) {
                    String name = ((FileHeader) header).getFileName();
                    // A prefix match on the stored name. For "docs/" it catches "docs/" itself and
                    // "docs/x.txt", and so does any other name that begins with those characters.
                    if (name.startsWith(removeFileName)) {
                        names.add(name);
                    }
                }
                for (String name : names) {
                    zipFile.removeFile(name);
                }

            } else {// 文件
                // Also taken when no header has this name; the lookup is then left to removeFile.
                zipFile.removeFile(removeFileName);
            }
        } catch (ZipException e) {
            // Only ZipException is wrapped here; other runtime exceptions propagate unchanged.
            throw new TsException(e);
        }
    }



}
