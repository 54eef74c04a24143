/*
 * File helpers for recursive deletion, zip extraction, reading one entry as a stream, zipping a
 * file or folder, and listing the entries in an archive. Deletion and zipping walk the directory
 * tree recursively. Extraction streams entries through ZipInputStream and copies each file with a
 * 1 KB buffer. The listener overload of UnZipFolder checks every entry against the canonical
 * target folder and reports through OnZipListener instead of throwing. The other methods pass
 * IOException to the caller.
 */
package com.cocos.game;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static final String TAG = "ZIP";

    /**
     * 删除文件夹
     *
     * @param filePath 文件夹完整绝对路径
     */
    public static boolean DeleteFolder(String filePath) {
        // Returns false when nothing exists at the path; otherwise it returns the result of the
        // file or directory delete.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                // 为文件时调用删除文件方法
                return deleteFile(filePath);
            } else {
                // 为目录时调用删除目录方法
                return deleteDirectory(filePath);
            }
        }
    }

    // !!!!!!!!!!!!!!!!!!!!!!!!!!删除!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    /**
     * 删除文件
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Directories and missing paths return false without touching the disk.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * 删除文件夹以及目录下的文件
     */
    public static boolean deleteDirectory(String filePath) {
        // flag records whether every child was removed. The first failure stops the walk and
        // leaves this directory and any remaining children in place.
        boolean flag = false;
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        // 遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                // 删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                // 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
    // !!!!!!!!!!!!!!!!!!!!!!!!!!删除!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!



    // !!!!!!!!!!!!!!!!!!!!!!!!!!解压!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    public interface OnZipListener {
        /**
         * Called after the last entry is written and the stream is closed.
         */
        void onFinish();
        /**
         * Called in place of onFinish when any step throws, including for an entry that resolves
         * outside the target.
         */
        void onError();
    }

    /**
     * 解压所有文件到指定文件夹中
     * @param zipPath  zip文件路径
     * @param filePathName 解压到指定文件夹路径
     */
    public static void UnZipFolder(String zipPath, String filePathName, OnZipListener listener) {

        // Every exception, including the IOException thrown for an out-of-target entry, ends up in
        // the catch. The caller sees onError instead of an exception, and files already written
        // stay on disk.
        try {


            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
            // entries must not resolve outside this folder
            String targetDir = new File(filePathName).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名 过滤右斜杆
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(filePathName + File.separator + szName);
                    // The separator is appended here too, so an entry such as "./" that resolves
                    // to the target folder itself passes the check.
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(targetDir)) {
                        throw new IOException("Zip entry outside target folder: " + szName);
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(filePathName + File.separator + szName);
                    // Example: with the target /data/x, the entry "../y" resolves to /data/y. That
                    // path lacks the /data/x/ prefix, so the IOException is thrown.
                    if (!file.getCanonicalPath().startsWith(targetDir)) {
                        throw new IOException("Zip entry outside target folder: " + szName);
                    }

                    // Parent folders are created first, because a zip may list a file before its
                    // folder entry or without one.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
            listener.onFinish();
        } catch (Exception e) {

            listener.onError();
            Log.e("js",e.toString());
        }


    }

    /**
     * 解压一个文件
     * @param zipPath  zip文件路径
     * @param filePathName  解压文件夹路径文件名
     * @param filename  要解压的条目名，只解压这一项
     */
    public static void UnZipFolder(String zipPath, String filePathName, String filename) throws IOException {
        // Scans the whole archive and extracts only entries whose name equals filename exactly,
        // using the same write steps as the listener overload. Any exception is passed to the
        // caller.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            if (!zipEntry.getName().equals(filename)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名 过滤右斜杆
                filename = filename.substring(0,filename.length()-1);
                File folder = new File(filePathName + File.separator +filename);
                folder.mkdirs();
            } else {
                File file = new File(filePathName + File.separator + filename);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }


    /**
     * 文件解压缩
     *
     * @param zipPath  要解压的目标文件
     * @param fileName  解压文件名
     * @throws IOException 当解压缩过程出错时抛出
     */
    public static InputStream UpZip(String zipPath, String fileName) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        // Looks the entry up by exact name instead of scanning the stream, so the name must
        // include any folder prefix, such as "dir/a.txt".
        ZipEntry zipEntry = zipFile.getEntry(fileName);
        return zipFile.getInputStream(zipEntry);
    }

    // !!!!!!!!!!!!!!!!!!!!!!!!!!解压!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!



    // !!!!!!!!!!!!!!!!!!!!!!!!!!压缩!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    // Zip压缩
    private static void ZipFiles(String filePath, String fileName, ZipOutputStream zipOut) throws IOException {
        if (zipOut == null) {
            return;
        }
        // filePath is the parent path with a trailing separator, and fileName is the path relative
        // to it. Entry names therefore start at the zipped item's own name: zipping /sd/game gives
        // entries such as game/a.txt.
        File file = new File(filePath + fileName);
        // 判断是不是文件
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(file);
            zipOut.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            inputStream.close();
            zipOut.closeEntry();
        } else {
            String fileList[] = file.list();
            // 如果文件夹为空则只需压缩文件夹
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            // 压缩文件夹中的所有文件
            for (int i = 0; i < fileList.length; i++) {
                // Each level adds to fileName while filePath stays fixed, so a nested file is
                // stored as game/sub/b.txt.
                ZipFiles(filePath, fileName + File.separator + fileList[i], zipOut);
            }
        }
    }

    /**
     * 压缩文件
     *
     * @param filePath 要压缩的文件
     * @param zipPath 压缩后的zip文件绝对路径
     * @throws IOException 当压缩过程出错时抛出
     */
    public static void ZipFolder(String filePath, String zipPath) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
        File file = new File(filePath);
        // The walk starts from the parent folder, so the archive's top-level entry is the zipped
        // item's own name.
        ZipFiles(file.getParent() + File.separator, file.getName(), zipOutputStream);
        // finish writes the central directory before the stream is closed.
        zipOutputStream.finish();
        zipOutputStream.close();
    }
    // !!!!!!!!!!!!!!!!!!!!!!!!!!压缩!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!



    /**
     * 获取zip文件的文件列表（排除文件下的文件夹）
     *
     * @param strZipPath 绝对路径
     * @param dir boolean 目录是否列出
     * @param file boolean 文件是否列出
     * @return 返回zip文件列表
     */
    public static List<File> GetFileList(String strZipPath, boolean dir, boolean file) throws IOException {
        // Returns relative File objects built from entry names, in archive order. dir and file
        // choose which kinds are listed, and folder names lose their trailing slash, as they do
        // during extraction.
        List<File> listFileNames = new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(strZipPath));
        ZipEntry zipEntry;
        String szName;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (dir)
                    listFileNames.add(folder);
            } else {
                File folder = new File(szName);
                if (file)
                    listFileNames.add(folder);
            }
        }
        inZip.close();
        return listFileNames;
    }

}
