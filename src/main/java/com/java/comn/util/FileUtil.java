/*
 * Static helpers for file system work built on java.io and java.nio: formatting sizes, resolving
 * paths, creating, copying, deleting, reading and writing files, and locking or watching them.
 * Most methods that take a path string first pass it through decodeUrlPath and then
 * toStandardPath, so percent-encoded input and mixed slashes become a platform path before a File
 * is built. The recursive walkers URL-encode each child path again so that the callee's decode
 * gives it back unchanged. Most failures are caught, printed and turned into null, false or an
 * empty string instead of being thrown. The stream helpers differ in whether they close what they
 * are given, so callers must check that per method.
 */
package com.java.comn.util;

import com.java.comn.thread.WaitResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipFile;

import sun.nio.ch.FileChannelImpl;

/**
 * 文件,文件夹相关工具
 *  实现原理:通过 JDK io 技术
 * 
 */
@SuppressWarnings("restriction")
public final class FileUtil {

    /**
     * Shared pattern with no fraction digits, used when formatFileSize is asked for whole numbers.
     * It is cloned before each use because DecimalFormat instances are not synchronized.
     */
    private static final DecimalFormat fileIntegerFormat = new DecimalFormat("#0");

    /**
     * Shared pattern that keeps at most one fraction digit and drops a trailing zero, so 1.5
     * prints as "1.5" and 2.0 prints as "2". It is cloned before use, like the integer pattern.
     */
    private static final DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");
    
    /**
     * 格式化文件大小
     * @param size
     * @return nULL&nbsp;:&nbsp;size参数不能为空或size小于0<br>
     */
    public static final String formatFileSize(Long size) {
        // Uses the one-fraction-digit pattern, so 1536 bytes becomes "1.5K".
        return formatFileSize(size, false);
    }

    /**
     * 格式化文件大小
     * 
     * @param size
     * @return nULL&nbsp;:&nbsp;size参数不能为空或size小于0<br>
     */
    public static final String formatFileSize(Long size, boolean isInteger) {
        // A null or negative size gives null. Zero is valid and formats as "0B".
        if (size == null || size < 0) {
            return null;
        }

        // Works on a private copy so concurrent callers never share one formatter's internal
        // state.
        DecimalFormat df = (DecimalFormat) (isInteger ? fileIntegerFormat : fileDecimalFormat).clone();

        // Unit index i used below: 0 is bytes and 4 is the largest unit, so anything beyond the T
        // range is still shown in T.
        String[] fileSizeUnit = { "B", "K", "M", "G", "T" };

        // Sizes up to and including 1024 stay in bytes: 1024 gives "1024B", while 1025 gives "1K"
        // with the integer pattern.
        if (size > 1024) {

            // The loop starts at the K unit because the first division by 1024 has already moved
            // the value out of bytes.
            int i = 1;
            Double bigSize = (double) size;

            // Divides once per unit and stops at the first unit where the value drops below 1024,
            // or at T. For example, 5,242,880 becomes 5120 at i=1 (not below 1024), then 5 at i=2,
            // which gives "5M".
            for (; i < 5; i++) {

                bigSize = bigSize / 1024;

                if (bigSize < 1024 || i == 4) {
                    break;
                }
            }

            // i still holds the unit index at which the loop broke, so the number and the suffix
            // agree.
            return df.format(bigSize) + fileSizeUnit[i];
        }

        // Reached only for sizes from 0 to 1024, which need no scaling.
        return df.format(size) + fileSizeUnit[0];
    }
    /**
     * 根据 传递过来的路径 获取文件 扩展名
     * @param path
     * @return 1&nbsp;:&nbsp;这个扩展名为全部小写的<br>
     * 2&nbsp;:&nbsp; 没有扩展名时为空串方便拼接
     */
    public static final String getPathExtendName(String path){
        // An empty result instead of null lets callers append the extension without a null check.
        if(SmallTool.isEmpty(path)){
            return "";
        }
        // 此处无需标准化路径
        path = decodeUrlPath(path);
        // The dot is searched across the whole string, not only the last path segment, so
        // "dir.v1/readme" yields "v1/readme". getFileExtendName compares the dot against the last
        // separator instead.
        int lastPartition = path.lastIndexOf(".");
        if(lastPartition < 0){
            return "";
        }
        // Lowercased so that comparisons ignore case: "REPORT.PDF" gives "pdf".
        return path.substring(lastPartition + 1).toLowerCase();
    }
    /**
    * 获取路径下所有文件的数量
    * 
    * @param path
    * @return int 路径是一个文件时:1<br>
    *         路径是一个路径时:该路径下所有文件数量 <br>
    */
    public static final int getFileCount(String path) {
        // With no filter, every entry under the directory is counted.
        return getFileCount(path, null);
    }

    /**
     * 获取路径下所有文件的数量
     * 
     * @param path
     * @return int 路径是一个文件，返回1<br>
     * @param fileFilter 文件筛选器<br>
     */
    public static final int getFileCount(String path, final FileFilter fileFilter) {
        // An empty path counts as nothing instead of resolving to the working directory.
        if(SmallTool.isEmpty(path)){
            return 0;
        }
        try {
            path = decodeUrlPath(path);
            path = toStandardPath(path, File.separator);

            // Relative paths resolve against the process working directory.
            File dir = new File(path).getAbsoluteFile();

            if (dir.isDirectory()) {
                // The wrapper applies the caller's filter to directories as well as files. A
                // filter that rejects a directory name therefore stops the count from descending
                // into it.
                File[] listFiles = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (fileFilter != null) {
                            return fileFilter.accept(pathname);
                        }
                        return true;
                    }
                });
                // listFiles returns null when the directory cannot be read, which counts as zero
                // here.
                if (listFiles == null) {
                    return 0;
                }
                int fileCount = 0;
                for (int i = 0; i < listFiles.length; i++) {
                    // Each child path is URL-encoded because the recursive call decodes its
                    // argument first. Without encoding, a name containing "%" or "+" would be
                    // changed by that decode and might no longer resolve.
                    fileCount += getFileCount(URLEncoder.encode(listFiles[i].getAbsolutePath(), "UTF-8"), fileFilter);
                }

                return fileCount;
            } else if (dir.isFile()) {
                // A regular file counts as one. A path that does not exist, or is neither a file
                // nor a directory, falls through to zero.
                return 1;
            }
            return 0;
        } catch (Exception e) {
            // Any failure, including an unsupported encoding or a security error, is printed and
            // the count becomes 0.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取File实例
     * @param parent 父组件,可为null
     * @param path
     * @return
     */
    public static final File getFile(File parent , String path){
        // A null parent, or one that is not an existing directory, is ignored, and the path is
        // resolved on its own against the working directory.
        if(parent == null || !parent.isDirectory()){
            return getFile((String)null, path);
        }
        // The parent's absolute path is passed as a string so the string overload applies the same
        // decoding and normalization.
        return getFile(parent.getAbsolutePath() , path);
    }
    
    /**
     * 获取File实例
     * @param path
     * @return
     */
    public static final File getFile(String path) {
        // With no parent, relative paths resolve against the working directory.
        return getFile((String) null, path);
    }
    
    /**
     * 获取File实例<br>
     * @param parent
     * @param path
     * @return
     */
    public static final File getFile(String parent, String path) {
        try {
            // An empty path gives null instead of the working directory.
            if(SmallTool.isEmpty(path)){
                return null;
            }
            // Decoding happens before normalization so that an encoded "%2F" also becomes a
            // separator. Example: "a%2Fb" decodes to "a/b", and on Windows that becomes "a\b".
            path = decodeUrlPath(path);
            path = toStandardPath(path, File.separator);

            File file = null;
            // Only the child path is URL-decoded. The parent is normalized for separators but kept
            // as given.
            if (SmallTool.isEmpty(parent)) {
                // getAbsoluteFile resolves a relative path against the current user directory.
                file = new File(path).getAbsoluteFile();
            } else {
                parent = toStandardPath(parent, File.separator);
                file = new File(parent, path).getAbsoluteFile();
            }

            // Returning null for a path that does not exist makes getFile an existence check too.
            // isExist, isFile, isFolder and the date getters rely on that.
            if (file == null || !file.exists()) {
                return null;
            }

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 获取文件流
     *      特殊说明:<br>
     *          如果要拷贝一个文件,而不想写读取拷贝等操作<br>
     *          那么可以使用nio中的  从源通道到目标通道 的拷贝<br>
     *          {@link FileUtil#nioTransferCopy(File, File, boolean)}<br>
     * @param filePath 文件的路径<br>
     * @return nULL&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp;路径无法找到文件
     */
    public static final InputStream getFileInStream(String filePath){
        // getFile returns null for a missing path, so this never creates a file. The caller owns
        // and must close the returned stream.
        File file = getFile(filePath);
        if(file == null){
            return null;
        }
        try{
            return new FileInputStream(file);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 根据文件路径获取输出流<br>
     * 该输出流是一个原始性输出流<br>
     * @param filePath 文件路径
     * @return  nULL&nbsp;&nbsp;:&nbsp;filePath参数不能为空或 找不到对应文件路径的文件<br>
     *          失败时返回null
     */
    public static final OutputStream getFileOutStream(String filePath){
        // Only an existing file is opened, because getFile returns null otherwise. Opening a
        // FileOutputStream without append truncates the existing content to zero bytes.
        File file = getFile(filePath);
        if(file == null){
            return null;
        }
        try{
            return new FileOutputStream(file);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 获取一个缓冲文件输入流(FileInStream)
     * @param filePath 文件路径
     * @return
     */
    public static final BufferedInputStream getFileBufferedStream(String filePath) {
        // Same lookup as getFileInStream, with a BufferedInputStream wrapped around the file
        // stream. The caller must close it.
        File file = getFile(filePath);
        if (file == null) {
            return null;
        }

        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 转换为缓冲输入流
     * @param in
     * @return
     */
    public static final BufferedInputStream toBufferedStream(InputStream in){
        // A null input gives null, so this can sit directly around helpers that return null on
        // failure.
        if(in == null){
            return null;
        }
        // An already buffered stream is returned as the same instance, so the data is not buffered
        // twice.
        if(in instanceof BufferedInputStream){
            return (BufferedInputStream)in;
        }
        return new BufferedInputStream(in);
    }
    /**
     * 转换为缓冲输出流
     * @param out
     * @return
     */
    public static final BufferedOutputStream toBufferedStream(OutputStream out){
        // Null gives null, as in the input overload.
        if(out == null){
            return null;
        }
        // Returns the same instance when already buffered. Otherwise the caller must flush or
        // close the wrapper for buffered bytes to reach the underlying stream.
        if(out instanceof BufferedOutputStream){
            return (BufferedOutputStream)out;
        }
        return new BufferedOutputStream(out);
    }
    
    /**
     * 获取输入流中的内容<br>
     * @param in 读取后输入流会被关闭<br>
     * @param charset 编码字符<br>
     *  如果 charset 为 null,那么自动使用本类默认字符集进行编码<br>
     *  {@link CharsetUtil#UTF_8}<br>
     * @return nULL&nbsp;:&nbsp;in参数不能为空
     */
    public static final String getInputStreamStringContent(InputStream in, Charset charset){
        // The input stream is consumed and closed by this call, so it cannot be read again
        // afterwards.
        byte[] byteArr = getInputStreamByteContent(in);
        if(byteArr == null){
            return null;
        }
        // A null charset falls back to UTF-8 here, whereas getFileStringContent(File) uses the
        // platform default.
        charset = charset != null ? charset :CharsetUtil.UTF_8;
        
        return new String(byteArr, charset);
    }
    
    /**
     * 获取输入流中的内容
     * @param in  读取后输入流会被关闭<br>
     * @return nULL&nbsp;:&nbsp;in参数不能为空
     */
    public static final byte[] getInputStreamByteContent(InputStream in){
        // The byte array is taken before the finally block runs. Closing a ByteArrayOutputStream
        // does not discard its contents, so the returned array is complete.
        ByteArrayOutputStream out = null;
        try{
            // toOutputStream 方法内部 进行了 流的关闭
            out = toOutputStream(in);
            if(out == null){
                return null;
            }
            // A zero-length stream gives an empty array rather than null.
            return out.toByteArray();
        }finally{
            closeStream(out);
        }
    }
    
    /**
     * 将流转换为输出流
     * 真正原理:将流中的内容 转移到 输出流中
     * @param in
     * @return  nULL&nbsp;:&nbsp;in参数不能为空或传递过来的流转换时发生异常
     */
    public static final ByteArrayOutputStream toOutputStream(InputStream in){
        // 注意，本方法会关闭传入的输入流
        // 如果想要重复使用流对象,那么:在调用本方法前应该对流进行复制流操作
        
        if(in == null){
            // Null means either no stream or a read failure, so a null input cannot be told apart
            // from a failure.
            return null;
        }
        
        // The whole stream is held in memory, so very large inputs need enough heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {  
            // The buffer is sized to the bytes available without blocking, but at least 8192. An
            // input reporting 0 available still reads in 8 KB chunks.
            byte[] buf = new byte[Math.max(in.available(), 8192)];
            int amountRead = -1;  
            do { 
                // Keeps reading until end of stream. Only positive counts are copied, so the loop
                // is correct even if a read returns 0.
                amountRead = in.read(buf);
                if(amountRead > 0){
                    out.write(buf, 0 ,amountRead);
                }
                // 注意,read()方法,如果读进的长度为0,它也不会返回-1,只有在读到最后了,才会返回-1
            } while (amountRead != -1);
            // The flush has no effect on a ByteArrayOutputStream, but it keeps the method correct
            // if the sink type ever changes.
            out.flush();
            return out;
        } catch (IOException e) {
            // 这个异常无法处理,可以不用打印
        }catch(Exception ex){
            // Failures other than IOException are printed. Both kinds end in a null result.
            ex.printStackTrace();
        }finally{  
            // The caller's input stream is closed on every path past the null check, whether the
            // copy succeeds or fails.
            closeStream(in);
        }
        
        // 失败时释放输出流
        closeStream(out);
        // On failure the partly filled buffer is released and null is returned instead of partial
        // data.
        return null;
    }
    
    /**
     * 创建文件
     * @param filePath
     * @return
     */
    public static final File createFile(String filePath){
        // Null parent: the path alone decides the location, resolved against the working
        // directory.
        return createFile((String)null, filePath);
    }
    /**
     * 创建文件
     * @param parent
     * @param path
     * @return
     */
    public static final File createFile(File parent, String path){
        // A null parent falls back to resolving the path on its own.
        if(parent == null){
            return createFile((String)null, path);
        }
        // Unlike getFile, the parent is used even if it does not exist yet. The string overload
        // creates missing directories.
        return createFile(parent.getAbsolutePath(), path);
    }
    /**
     * 创建文件 
     * @param parent 父目录,可为空
     * @param path 文件路径 标准路径
     * @return 成功或文件已存在时返回该文件 <br>
     *      null : 创建失败或创建过程中发生了异常<br>
     */
    public static final File createFile(String parent, String path){
        try {
            // Decoded and normalized like the other path methods, so "dir%20a/file.txt" creates a
            // file inside "dir a".
            path = decodeUrlPath(path);
            path = toStandardPath(path, File.separator);
            
            File file = null;
            if(SmallTool.isEmpty(parent)){
                file = new File(path).getAbsoluteFile();
            }else{
                parent = toStandardPath(parent, File.separator);
                file = new File(parent, path).getAbsoluteFile();
            }
            
            // Missing parent directories are created first, because createNewFile fails when the
            // directory does not exist. The mkdirs result is not checked; if it fails,
            // createNewFile throws and the method returns null.
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An existing regular file is returned as it is, with content and permissions
            // untouched.
            if (file.isFile()) {
                return file;
            }
            // createNewFile returns false when something already sits at the path, for example a
            // directory. That case gives null.
            if (file.createNewFile()) {
                // 设定 文件权限
                file.setExecutable(true, false);
                file.setReadable(true, false);
                file.setWritable(true, true);
                return file;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 新建目录
     * 
     * @param folderPath
     *            路径 可以是标准路径<br>
     * @return 创建成功或目录已存在时返回该目录<br>
     *         创建失败时返回null<br>
     */
    public static final File createFolder(String folderPath) {
        // Accepts encoded and mixed-separator paths, which are normalized the same way as in
        // createFile.
        try {
            folderPath = decodeUrlPath(folderPath);
            folderPath = toStandardPath(folderPath, File.separator);

            File folder = new File(folderPath).getAbsoluteFile();

            // An existing directory counts as success and keeps its current permissions.
            if (folder.isDirectory()) {
                return folder;
            }

            // mkdirs also fails when a regular file already occupies the path, which gives null.
            if (!folder.mkdirs()) {
                return null;
            }
            
            // Unlike createFile, new folders get write permission for all users (ownerOnly=false),
            // as well as read and execute.
            folder.setExecutable(true, false);
            folder.setReadable(true, false);
            folder.setWritable(true, false);
            return folder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除文件
     * 
     * @param filePath
     * @return 删除失败返回false<br>
     *         删除成功返回true<br>
     */
    public static final boolean deleteFile(String filePath) {
        // Works on a file or an empty directory. A non-empty directory makes File.delete return
        // false; deleteFolder handles that case.
        try {
            filePath = decodeUrlPath(filePath);
            filePath = toStandardPath(filePath, File.separator);

            File file = new File(filePath).getAbsoluteFile();
            // A path that does not exist gives false, the same as a failed delete.
            if (!file.exists()) {
                return false;
            }
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 删除文件
     * @param file  文件
     * @return  false : 删除过程中发生异常<br>
     *          true : 已尝试删除全部文件
     */
    public static final boolean deleteFile(File...file){
        // Varargs form for several File objects at once, ignoring their individual outcomes.
        try {
            File f ;
            // A null array is tolerated by the loop condition, and null entries are skipped below.
            for(int i = 0 ; file != null && i < file.length ; i ++){
                f = file[i];
                if(f == null){
                    continue;
                }
                // Directories are skipped, and each delete's result is ignored, so true only means
                // no exception occurred.
                if(f.isFile()){
                    f.delete();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件夹
     * 
     * @param folderPath
     *            查找路径<br>
     * @return true表示删除成功<br>
     *         false表示删除失败<br>
     */
    public static final boolean deleteFolder(String folderPath) {
        // Removes the folder's contents first and then the folder itself, because File.delete
        // fails on a directory that still has entries.
        try {
            folderPath = decodeUrlPath(folderPath);
            folderPath = toStandardPath(folderPath, File.separator);

            // 删除完里面所有内容
            deleteAllFile(folderPath);
            String filePath = folderPath;
            // 删除空文件夹
            filePath = filePath.toString();
            File myFilePath = new File(filePath).getAbsoluteFile();
            // The delete result is ignored, so true is returned even if the directory is still
            // there.
            myFilePath.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 
     * @param folderPath
     *            查找路径<br>
     * @return true表示有执行删除动作<br>
     *         false表示二种情况:一种是无执行删除动作,一种是程序异常触发!<br>
     */
    public static final boolean deleteAllFile(String folderPath) {
        // flag reports whether any subdirectory was processed, not whether anything was actually
        // deleted.
        boolean flag = false;
        try {
            folderPath = decodeUrlPath(folderPath);
            folderPath = toStandardPath(folderPath, File.separator);

            File file = new File(folderPath).getAbsoluteFile();
            // Missing paths and non-directories both give false without touching anything.
            if (!file.exists()) {
                return flag;
            }
            if (!file.isDirectory()) {
                return flag;
            }
            // list returns bare names, which are joined to folderPath below.
            String[] tempList = file.list();
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                // Avoids a doubled separator when folderPath already ends with one. A path like
                // "/tmp/" and a path like "/tmp" both give "/tmp/x".
                if (folderPath.endsWith(File.separator)) {
                    temp = new File(folderPath + tempList[i]).getAbsoluteFile();
                } else {
                    temp = new File(folderPath + File.separator + tempList[i]).getAbsoluteFile();
                }
                // Plain files are deleted directly, and the result is not checked.
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    // The child path is URL-encoded because both callees decode their argument.
                    // deleteAllFile empties the subdirectory, and deleteFolder then removes it;
                    // deleteFolder runs its own content pass first, which finds nothing left.
                    deleteAllFile(URLEncoder.encode(folderPath + File.separator + tempList[i], "UTF-8"));// 先删除文件夹里面的文件
                    deleteFolder(URLEncoder.encode(folderPath + File.separator + tempList[i], "UTF-8"));// 再删除空文件夹
                    // Only directories set the flag, so a folder that held only files returns
                    // false even after those files are deleted.
                    flag = true;
                }
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
    }

    /**
     * 
     * 递归删除目录下的所有文件及子目录下所有文件<br>
     * @param dir 将要删除的文件目录<br>
     * @return boolean true表示删除成功<br>
     *                 false表示删除失败或dir不是目录<br>
     */
    public static final boolean deleteWholeDirectory(File dir){
        // Works directly on File objects with no decoding or normalization, unlike deleteFolder.
        try {
            
            // Returns false for null, missing or non-directory input, so it cannot be used to
            // delete a single file.
            if(dir == null || !dir.exists() || !dir.isDirectory()){
                return false;
            }
            
            // Post-order deletion: children are removed before their parent, so each dir.delete()
            // below finds an empty directory.
            for(File child : dir.listFiles()){
                if(child.isDirectory()){
                    deleteWholeDirectory(child);
                }else{
                    child.delete();
                }
            }
            // Individual delete results are ignored, so true only means the walk finished without
            // throwing.
            dir.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 递归删除文件 将删除文件路径下与文件筛选器的条件相匹配的 文件
     * @param path
     * @param filenameFilter
     * @return
     */
    public static final boolean deleteFilesInWholeDirectory(String path, FilenameFilter filenameFilter){
        // getFile gives null for a missing path, which the File overload turns into false.
        return deleteFilesInWholeDirectory(getFile(path), filenameFilter);
    }
    
    /**
     * 将删除文件路径下与文件筛选器的条件相匹配的 文件
     * @param dir 文件
     * @param filenameFilter 文件筛选器
     * @return
     */
    public static final boolean deleteFilesInWholeDirectory(File dir, FilenameFilter filenameFilter){
        // Deletes entries that pass the filter, recursing into directories that pass it, and then
        // tries to remove the directory itself.
        try {
            if(dir == null || !dir.exists()){
                return false;
            }
            if (dir.isDirectory()) {
                // The filter is checked at every level, including subdirectory names. A
                // subdirectory whose name is rejected is neither entered nor deleted.
                for(File child : dir.listFiles(filenameFilter)){
                    if(child.isDirectory()){
                        deleteFilesInWholeDirectory(child, filenameFilter);
                    }else{
                        child.delete();
                    }
                }
                // This delete succeeds only if nothing remains. Entries rejected by the filter
                // keep the directory in place.
                dir.delete();
            } else {
                // When the argument is a plain file, it is deleted without consulting the filter.
                dir.delete();
                return true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取文件名(含文件后缀名)
     * @param filePath
     *            文件的路径<br>
     * @return 返回文件名(发生异常时返回 filePath)<br>
     */
    public static final String getFileName(String filePath) {
        // Returns the last path segment, extension included: "a/b/c.txt" gives "c.txt".
        try {
            filePath = decodeUrlPath(filePath);
            filePath = toStandardPath(filePath, File.separator);

            // File.separator is used because the path was just normalized to it.
            int pos = filePath.lastIndexOf(File.separator);
            if (pos < 0) {
                // A path with no separator is already a bare name.
                return filePath;
            }
            return filePath.substring(pos + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the decoded input is returned, since filePath was reassigned before the
        // failure.
        return filePath;
    }
    
    /**
     * 获取文件名(不包含文件后缀名)
     * @param filePath
     *            文件的路径<br>
     * @return 返回文件名(发生异常时返回 filePath)<br>
     */
    public static final String getFileNameWithoutExt(String filePath) {
        // Uses "/" as the separator so that the same index logic works on every platform.
        try {
            filePath = decodeUrlPath(filePath);
            // 统一使用 / 作为分隔符
            filePath = toStandardPath(filePath, "/");
            
            // pos1 is -1 for a bare name, and substring(pos1 + 1) then starts at 0.
            int pos1 = filePath.lastIndexOf("/");
            
            int pos2 = filePath.lastIndexOf('.');
            // A dot before the last "/" belongs to a directory: "dir.v1/readme" gives "readme".
            // Only the last dot counts, so "a/b.tar.gz" gives "b.tar".
            if (pos2 < 0 || pos2 < pos1) {
                return filePath.substring(pos1 + 1);
            }
            return filePath.substring(pos1 + 1, pos2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 获取文件的后缀名
     * 
     * @param filePath
     *            文件的路径<br>
     * @return 失败或没有后缀名时返回空串 成功返回 文件类型<br>
     */
    public static final String getFileExtendName(String filePath) {
        // An empty or null path gives "" rather than null, matching the documented contract.
        try {
            if(SmallTool.isEmpty(filePath)){
                return "";
            }
            
            filePath = decodeUrlPath(filePath);
            filePath = toStandardPath(filePath, File.separator);

            int pos1 = filePath.lastIndexOf(File.separator);
            int pos2 = filePath.lastIndexOf('.');
            // A dot inside a directory name, or no dot at all, means there is no extension:
            // "dir.v1/readme" gives "".
            if (pos2 < pos1 || pos2 < 0) {
                return "";
            }
            // Case is kept here ("A.TXT" gives "TXT"), unlike getPathExtendName, which lowercases.
            return filePath.substring(pos2 + 1, filePath.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取路径
     * @param path 查找路径-相对路径<br>
     * @return 路径错误或者出错时返回null
     */
    public static final String getPath(String path) {
        // getFile resolves and checks existence, so a missing path gives null.
        return getPath(getFile(path));
    }
    
    /**
     * 获取文件绝对路径
     * @return 路径错误或者出错时返回null
     */
    public static final String getPath(File file) {
        // Missing files give null instead of a canonical path for something that does not exist.
        if(file == null || !file.exists()){
            return null;
        }
        try {
            // The canonical form resolves "." and ".." segments and symbolic links, so two
            // different inputs for the same file give the same string.
            return file.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取资源路径的文件的绝对路径
     * @param resourcePath
     * @return
     */
    public static final String getResourcePath(String resourcePath){
        // Gives null when the resource is inside an archive, because getResourceFile cannot map it
        // to a real file.
        return getPath(getResourceFile(resourcePath));
    }
    
    /**
     * 判断一个文件是否为压缩文件
     *
     * @param file 文件
     * @return 是压缩包文件 返回true
     */
    public static final boolean isZipFile(File file) {
        // If the file can be opened as a ZipFile, it is a readable zip archive. The handle is
        // closed at once.
        try {
            ZipFile zip = new ZipFile(file);
            zip.close();
        } catch (Exception ex) {
            // 文件转换失败,可能不是压缩文件,或者已损坏,无法读取( 发生异常 )
            return false;
        }
        // Any exception, such as not a zip, a corrupt archive, a missing file or a null argument,
        // has already returned false above.
        return true;
    }
    
    /**
     * NIO 从源通道到目标通道 的拷贝<br>
     * 目标文件原有内容将被覆盖
     * @param source
     * @param target
     * @return
     */
    public static final boolean nioTransferCopy(File source, File target){
        // Overwrites the target. Its previous content is truncated when the output stream opens.
        return nioTransferCopy(source, target, false);
    }
    
    /**
     * NIO 从源通道到目标通道 的拷贝<br>
     * @param source
     * @param target
     * @param append true:追加到目标文件末尾  false:覆盖目标文件
     * @return
     */
    public static final boolean nioTransferCopy(File source, File target, boolean append){
        
        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            // Opening the output stream creates the target file if it is missing. Missing parent
            // directories make it throw, which gives false.
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target, append);
            in = inStream.getChannel();
            out = outStream.getChannel();
            // The size is read once, so bytes appended to the source during the copy are not
            // transferred.
            long size = in.size();
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than requested, so the loop advances position
                // until the captured size is reached.
                long transferred = in.transferTo(position, size - position, out);
                // A transfer with no progress ends the loop instead of spinning forever.
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing a stream also closes its channel. The repeated close goes through
            // closeStream, which swallows any error.
            closeStream(inStream);
            closeStream(in);
            closeStream(outStream);
            closeStream(out);
        }
        return true;
    }
    
    /**
     * 根据字节流的处理方式,将<br>
     * 源文件拷贝到目标文件中 , 该方法默认<br>
     * 为覆盖拷贝<br>
     * @param source
     * @param target
     */
    public static final void bufferedStreamCopy(File source, File target){
        // Overwrite mode. The boolean result of the three-argument overload is dropped.
        bufferedStreamCopy(source, target, false);
    }
    
    /**
     * 根据字节流的处理方式,将<br>
     * 源文件拷贝到目标文件中 <br>
     * @param source
     * @param target
     * @return false:拷贝停止  true:拷贝成功
     */
    public static final boolean bufferedStreamCopy(File source, File target, boolean append) {
        // The source must be an existing regular file. The target may be missing and is created
        // when the output stream opens.
        if(source == null || !source.isFile() || target == null){
            return false;
        }
        InputStream fis = null;// 创建输入流对象  
        OutputStream fos = null;  
        try {  
            fis = new BufferedInputStream(new FileInputStream(source));  
            // With append false the target is truncated, and with append true new bytes go after
            // its existing content.
            fos = new BufferedOutputStream(new FileOutputStream(target, append));  
            byte datas[] = new byte[4096];// 创建搬运工具  
            int len = 0;// 创建长度  
            // Copies in 4 KB chunks until end of stream. Only the count actually read is written
            // each time.
            while ((len = fis.read(datas)) != -1)// 循环读取数据  
            {  
                fos.write(datas, 0, len);  
            }   
            // Flushing before returning makes sure the buffered tail reaches the file, even though
            // the close in finally would also flush it.
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {  
            // Both streams are closed on every path, including after an exception.
            closeStream(fis);
            closeStream(fos);
        }  
    }

    /**
     * 根据流的处理方式,复制文件
     * 
     * @param sourceFilePath
     *            源文件路径 上传文件所在目录 格式 -路径 可以是标准路径<br>
     * @param newFilePath
     *            指定上传到新文件路径 可以是标准路径<br>
     * @return true 复制成功<br>
     *         false 复制失败<br>
     */
    public static final boolean copyFile(String sourceFilePath, String newFilePath) {
        try {
            // Only URL decoding is applied here. Separators are normalized later, when createFile
            // handles the destination.
            sourceFilePath = decodeUrlPath(sourceFilePath);
            newFilePath = decodeUrlPath(newFilePath);

            // A missing source throws FileNotFoundException, which is caught and gives false.
            FileInputStream fis = new FileInputStream(sourceFilePath);
            // The callee closes fis, so no close is needed here.
            File file = copyFile(fis, newFilePath);
            if (file != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }
    
    /**
     * 根据流的处理方式,复制文件
     * @param input 数据来源(数据来源,与newFilePath地址的文件相同)
     * @param newFilePath
     * @return null:复制失败
     */
    public static final File copyFile(InputStream input, String newFilePath){
        FileOutputStream fos = null;
        try {
            // Input and target are checked before anything is created.
            if(input == null || SmallTool.isEmpty(newFilePath)){
                return null;
            }
            // createFile makes missing directories and the file. If it returns null, the
            // FileOutputStream constructor throws, which lands in the catch and gives null.
            File file = createFile(decodeUrlPath(newFilePath));
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies until read reports end of stream. A blocking read into a non-empty buffer
            // returns at least one byte before end of stream.
            while ((count = input.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            // Closed explicitly on success. The finally block closes both again, and closeStream
            // ignores the repeated close.
            fos.close();
            input.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The input stream is closed as well, so callers must not reuse it.
            closeStream(fos);
            closeStream(input);
        }
    }
    
    /**
     * 文件是否存在
     * @param filePath
     * @return
     */
    public static final boolean isExist(String filePath){
        // Goes through getFile, so the path is decoded and normalized and a missing path gives
        // false.
        return isExist(getFile(filePath));
    }
    
    /**
     * 文件是否存在 
     * @param file 文件
     * @return
     */
    public static final boolean isExist(File file){
        // Directories count as existing too. Use isFile or isFolder to tell them apart.
        if(file != null && file.exists()){
            return true;
        }
        return false;
    }
    
    /**
     * 给定的路径是否表示为一个文件
     * @param filePath 文件的依存路径
     * @return
     */
    public static final boolean isFile(String filePath){
        // getFile returns null for missing paths, so only an existing regular file gives true.
        return isFile(getFile(filePath));
    }
    
    /**
     * 给定的路径是否表示为一个文件
     * @param file 文件
     * @return
     */
    public static final boolean isFile(File file){
        // The exists() check repeats what isFile() already implies, and it keeps the rule
        // explicit.
        if(file != null && file.exists() && file.isFile()){
            return true;
        }
        return false;
    }
    
    /**
     * 给定的路径是否表示为一个文件夹
     * @param folderPath 文件夹的依存路径
     * @return
     */
    public static final boolean isFolder(String folderPath){
        // Same lookup as isFile, but only directories give true.
        return isFolder(getFile(folderPath));
    }
    
    /**
     * 给定的路径是否表示为一个文件夹
     * @param file 文件
     * @return
     */
    public static final boolean isFolder(File file){
        // Symbolic links are followed by isDirectory, so a link to a folder counts as a folder.
        if(file != null && file.exists() && file.isDirectory()){
            return true;
        }
        return false;
    }
    
    
    /**
     * 拷贝资源文件到目标文件<br>
     * 路径不正确时不打印错误,直接返回false<br>
     *                
     * @param resourcePathFile
     *            源文件路径 上传文件所在目录 格式 -路径 可以是标准路径<br>
     * @param destFile
     *            指定上传到新文件路径 可以是标准路径(如果目标文件或上级文件夹不存在，该方法会自动创建)<br>
     * @return true 复制成功<br>
     *         false 复制失败<br>
     */
    public static final boolean copyResourceFile(String resourcePathFile, String destFile) {
        // Both paths are required, and an empty value gives false at once.
        if (SmallTool.isEmpty(resourcePathFile) || SmallTool.isEmpty(destFile)) {
            return false;
        }
        
        InputStream input = null;
        FileOutputStream outfileStream = null;
        try {
            resourcePathFile = decodeUrlPath(resourcePathFile);
            // 获取源文件流
            input = FileUtil.getResourceStream(resourcePathFile);
            
            // A missing resource gives false quietly, without creating the destination file.
            if(input == null){
                // 路径不正确,这里拷贝失败不打印控制台
                return false;
            }
            // 创建目标文件
            File file = FileUtil.createFile(decodeUrlPath(destFile));
            // 将源文件流写入到目标文件流中
            outfileStream = new FileOutputStream(file);
            // copy does not close its streams. The finally block closes both whether copy succeeds
            // or fails.
            return copy(input, outfileStream);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            closeStream(input);
            closeStream(outfileStream);
        }
        return false;
    }
    
    /**
     * 拷贝文件<br>
     * 路径不正确时不打印错误,直接返回false<br>
     * 
     * @param sourceFile 源文件<br>
     *            
     * @param destFile 目标文件(不存在时自动创建)<br>
     * @return true 复制成功<br>
     *         false 复制失败<br>
     */
    public static final boolean copyFile(File sourceFile, File destFile) {
        try {

            // The source must be an existing regular file. Directories use copyFolder instead.
            if(sourceFile == null || !sourceFile.isFile()){
                // 路径不正确,或者路径为非文件
                return false;
            }

            if(destFile == null){
                return false;
            }
            
            // A missing destination is prepared first: parent folders with read, write and execute
            // for all users, then an empty file.
            if (!destFile.exists()) {
                File parent = destFile.getParentFile();
                // 父目录不存在时先创建并设置权限
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                    parent.setExecutable(true, false);
                    parent.setReadable(true, false);
                    parent.setWritable(true, false);
                }

                // Checked again because another thread or process may have created the file
                // meanwhile. createNewFile returns false in that case, which is harmless here.
                if (!destFile.exists()) {
                    destFile.createNewFile();
                    destFile.setExecutable(true, false);
                    destFile.setReadable(true, false);
                    destFile.setWritable(true, false);
                }
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(sourceFile);
                // Opening without append truncates any existing destination content before the
                // copy.
                out = new FileOutputStream(destFile);
                // Returns true only when copy reports no exception. The streams are still closed
                // in finally in either case.
                if (copy(in, out)) {
                    return true;
                }
            } finally {
                closeStream(in);
                closeStream(out);
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 拷贝流对象
     * @param in
     * @param out
     * @return  没有发生异常就返回true
     */
    public static final boolean copy(InputStream in, OutputStream out){
        // Neither stream is closed here; ownership stays with the caller.
        if(in == null || out == null){
            return false;
        }
        
        try {
            // 1 KB chunks are copied until read returns -1.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            // The flush pushes buffered bytes through to the sink before the caller closes it.
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 复制流<br>
     * @param input
     * @return
     */
    public static final ByteArrayOutputStream cloneInputStream(InputStream input) {
        // Reads the input to its end into memory without closing it. Callers can then make fresh
        // ByteArrayInputStreams from the result to read the same bytes several times.
        if(input == null){
            return null;
        }
        try { 
            ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
            byte[] buffer = new byte[1024]; 
            int len = 0; 
            // Loops until end of stream. The original input is exhausted afterwards.
            while ((len = input.read(buffer)) > -1 ) { 
                baos.write(buffer, 0, len); 
            }
            baos.flush();
            return baos;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 根据路径获取一个资源文件流<br>
     * 资源目录 即:可以是jar包中路径,也可以是硬盘中某个路径<br>
     * @param resourcePath  资源路径<br>
     * @return nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp;传递过来的资源路径为空或从路径中获取输入流时发生异常<br>
     */
    public static final InputStream getResourceStream(String resourcePath){
        
        // Empty and null paths are treated the same way and give null.
        if(SmallTool.isEmpty(resourcePath)){
            return null;
        }
        
        // 关于FileUtil中的所有路径 ， null 和 "" 效果是一样的
        
        InputStream in = null;

        try {
            // Decoded so that percent-encoded names, such as those from URL.getPath, match the
            // real resource name.
            resourcePath = decodeUrlPath(resourcePath);
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
            // A resource that is not found gives null, not an exception. The caller owns and must
            // close the returned stream.
            return in;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return in;
    }
    
    /**
     * 根据路径获取一个相对路径的资源文件URL<br>
     * resourcePath 可以带有 classpath: 或 classpath*: 前缀(不区分大小写)
     *  返回值 实际数据 类似于:
     *      | url 的 path = /C:/ABC/xxx.db
     *      | 打包后的 url 的 path = file:/C:/jar/xxx.jar!/xxx.db
     * @param resourcePath  资源路径<br>
     * @return  如果返回的是压缩包中的文件,返回的地址无实际效果<br>
     * nULL&nbsp;&nbsp;:&nbsp;传递过来的资源路径为空或从路径中获取URL时发生异常<br>
     */
    public static final URL getResourceFileUrl(String resourcePath){
        // Accepts the optional classpath prefixes, which getResourceStream does not strip.
        try {
            if(SmallTool.isEmpty(resourcePath)){
                return null;
            }
            
            resourcePath = decodeUrlPath(resourcePath);
            
            // 10 is the length of "classpath:" and 11 the length of "classpath*:". The comparison
            // ignores case, so "CLASSPATH:x.db" becomes "x.db".
            if(resourcePath.toLowerCase().startsWith("classpath:")){
                resourcePath = resourcePath.substring(10);
            }else if(resourcePath.toLowerCase().startsWith("classpath*:")){
                resourcePath = resourcePath.substring(11);
            }
            
            URL url = null;
            // Uses the class loader from ClassUtil.getDefaultClassLoader. When that gives null,
            // the system class loader is asked instead.
            ClassLoader cl = ClassUtil.getDefaultClassLoader();
            url = cl != null ? cl.getResource(resourcePath) : ClassLoader.getSystemResource(resourcePath);
            
            // Tried again through the thread's context class loader, which can see resources the
            // first loader does not, for example in containers with separate loaders.
            if(url == null){
                url = Thread.currentThread().getContextClassLoader().getResource(resourcePath);
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return null;
    }
    
    /**
     * 根据路径获取一个相对路径的资源文件<br>
     *   {@link #getResourceFileUrl(String)}<br>
     * @param resourcePath  资源路径<br>
     * @return  如果资源在压缩包中,返回null<br>
     * nULL&nbsp;&nbsp;:&nbsp;传递过来的资源路径为空或从路径中获取URL时发生异常<br>
     */
    public static final File getResourceFile(String resourcePath) {
        // A null URL means the resource was not found or the path was empty.
        URL url = getResourceFileUrl(resourcePath);
        if(url == null){
            return null;
        }
        // URL.getPath is percent-encoded, for example spaces as "%20", and getFile decodes it. A
        // path inside a jar ("...jar!/x.db") does not exist on disk, so getFile gives null.
        return getFile(url.getPath());
    }
    
    /**
     * 获取文件(推荐:获取资源文件)<br>
     * 依次尝试:<br>
     *      | 1.直接按路径获取文件<br>
     *      | 2.在 ClassUtil.getRootPath() 目录下获取文件<br>
     *      | 3.在 classpath 中获取资源文件<br>
     * @param resourcePath 可以带有 classpath: 或 CLASSPATH: 前缀
     * @return 如果该方法返回null,那么完全无法获取到文件<br>
     */
    public static File getFerventResourceFile(String resourcePath) {
        // Looks for the file in three places, in order: the path as given, the path under
        // ClassUtil.getRootPath(), and the classpath. The first hit wins.
        if(SmallTool.isEmpty(resourcePath)){
            return null;
        }
        resourcePath = decodeUrlPath(resourcePath);
        // Only the exact lowercase and uppercase prefixes are stripped here, and 10 is the length
        // of "classpath:".
        if (resourcePath.startsWith("classpath:") || resourcePath.startsWith("CLASSPATH:")) {
            resourcePath = resourcePath.substring(10);
        }
        
        // toFilePath strips a "file:" scheme so URL-like strings resolve as plain paths:
        // "file:/tmp/a.db" becomes "/tmp/a.db".
        File file = getFile(toFilePath(resourcePath));
        
        if (file == null) {
            // 在根目录下查找 resourcePath
            file = getFile(ClassUtil.getRootPath() + File.separator + resourcePath);
        }

        if (file == null) {
            // Last attempt: classpath lookup, which only yields a File when the resource sits
            // unpacked on disk.
            file = getResourceFile(resourcePath);
        }
        
        if(file != null){
            // Normalized to absolute form whichever of the three lookups succeeded.
            file = file.getAbsoluteFile();
        }
        
        return file;
    }

    /**
     * 获取配置文件流<br>
     * 依次尝试: 直接路径, ClassUtil.getRootPath() 目录下, 资源文件; 都不是文件时返回资源流<br>
     * @param path 文件的 (绝对路径/相对于当前运行环境路径) <br>
     * @return {@link #getResourceStream(String)} 如果 path参数 对应的文件不存在，那么可能会是null <br>
     */
    public static final InputStream getConfigStream(String path){
        // Tries the same three locations as getFerventResourceFile, but returns an open stream.
        // The caller must close it.
        if(SmallTool.isEmpty(path)){
            return null;
        }
        File file = getFile(path);
        if(file == null){
            // 先尝试classes 或 jar 目录
            file = getFile(ClassUtil.getRootPath() + File.separator + path);
        }
        if(file == null){
            // 再尝试resource目录
            file = getResourceFile(path);
        }
        // Only a regular file is opened directly. A directory hit, or no hit at all, falls through
        // to the classpath stream below.
        if(file != null && file.isFile()){
            try {
                return new FileInputStream(file);
            }catch(Exception e) {
                e.printStackTrace();
            }
            // Opening an existing file failed, so null is returned without trying the classpath.
            return null;
        }
        // 资源可能位于jar包中,只能以流的方式获取
        return getResourceStream(path);
    }
    
    /**
     * 关闭流
     * @param closeable
     * @return true:关闭成功   false:关闭失败
     */
    public static final boolean closeStream(Closeable closeable){
        // Null counts as "not closed" and gives false.
        if(closeable == null){
            return false;
        }
        try{
            // Exceptions from close are swallowed silently. This lets every finally block in this
            // class call closeStream without masking the method's real result.
            closeable.close();
            return true;
        }catch(Exception e){
        }
        return false;
    }
    
    /**
     * 将内容写入到文件
     * @param file  写入文件对象
     * @param contents  写入内容
     * @return true:写入成功   false: 写入失败
     */
    public static final boolean writeFile(File file, byte[] contents){
        
        // Missing parent folders and the file are created. Existing content is replaced, not
        // appended to.
        if(file == null || contents == null){
            return false;
        }
        try {
            File folder = file.getParentFile();
            // Parent folders get read, write and execute for all users, while the file below is
            // writable only by its owner.
            if(!folder.exists()){
                folder.mkdirs();
                folder.setExecutable(true, false);
                folder.setReadable(true, false);
                folder.setWritable(true, false);
            }
            
            if(!file.exists()){
                file.createNewFile();
                file.setExecutable(true, false);
                file.setReadable(true, false);
                file.setWritable(true, true);
            }
            
            // 判断是否为文件，如果不是 也无法进行写入文件
            if(!file.isFile()){
                return false;
            }
            
            FileOutputStream fileOut = null;
            BufferedOutputStream bOutput = null;
            try{
                // Opening without append truncates the file before writing. An empty contents
                // array therefore leaves a zero-length file.
                fileOut = new FileOutputStream(file);
                bOutput = new BufferedOutputStream(fileOut);
                bOutput.write(contents);
                bOutput.flush();
            }finally{
                // Contents were already flushed, so closing the raw stream first loses nothing.
                // Any error from the later close of the wrapper is swallowed.
                closeStream(fileOut);
                closeStream(bOutput);
            }
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 将文件的全部内容读取出来<br>
     * @param file 需要被读取的文件
     * @return null:读取失败  byte[]:读取成功时文件的全部内容
     */
    public static final byte[] readFileContent(File file) {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            // Missing files and directories give null. An empty file gives an empty array.
            if(file == null || !file.exists() || !file.isFile()){
                return null;
            }
            out = new ByteArrayOutputStream();  
            in = new FileInputStream(file);
            // The boolean result of copy is not checked, and the array is taken from whatever
            // reached out.
            copy(in, out);
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            closeStream(in);
            closeStream(out);
        }
        return null;
    }
    
    /**
     * 将文件的部分内容读取出来<br>
     * @param file 读取文件
     * @param offset 从文件的哪儿读取,字节数
     * @param length 读取的长度,字节数
     * @return  nULL&nbsp;&nbsp;:&nbsp;文件为空 或 截取长度/偏移量不正确 或 读取文件发生异常
     *              截取长度可以为 0
     */
    public static final byte[] readFileContent(File file, long offset, int length) {
        // Empty files give null, so asking for any range of a zero-length file fails.
        if(file == null || !file.isFile() || file.length() <= 0){
            return null;
        }
        
        // 从文件文件截取length个字节
        // 其中 截取的 文档部分 索引值 是由 offset + length  <= file.length() 
        
        // 如果截取的字节长度为 0  还是按照上面的范围,正常的进行截取
        
        if(offset < 0){
            // Negative values are clamped to 0 instead of rejected, so offset -5 reads from the
            // start and a negative length reads nothing.
            offset = 0;
        }
        if(length < 0){
            length = 0;
        }
        
        // 截取起始位置大于等于文件字节长度,那么肯定截取失败
        if(offset >= file.length()){
            return null;
        }
        
        // The range is cut at end of file. For a 100-byte file, offset 90 with length 20 reads 10
        // bytes.
        if(offset + length > file.length()){
            length = (int)(file.length() - offset);
        }
        
        RandomAccessFile fos = null;
        ByteArrayOutputStream out = null;
        try {
            // r   代表以只读方式打开指定文件 
            // rw  以读取、写入方式打开指定文件
            // rws 以读取、写入方式打开指定文件同步文件内容和文件属性的完整性(它会将元数据和文件内容修改都进行保存) 
            // rwd 以读取、写入方式打开指定文件同步文件内容的完整性 (这个过程中仅仅只会将 文件内容修改保存)
            fos = new RandomAccessFile(file, "r");
            fos.seek(offset);
            out = new ByteArrayOutputStream();  
            // With length 0 this gives an empty array, a valid result as the javadoc notes.
            byte[] data = new byte[length];
            // The data is read with a single read call after seeking to offset.
            fos.read(data);
            out.write(data);
            out.flush();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeStream(fos);
            closeStream(out);
        }
        return null;
    }
    
    /**
     * 将一个数据写入到文件的指定地方<br>
     * 注意！此处写入是根据指定的地方，直接覆盖原文件对应的字节值<br>
     * @param file 写入的文件
     * @param fileOffset 写入文件的哪个字节位置<br>
     * @param data 写入的数据
     * @return false : 写入失败<br>
     *          true : 写入成功<br>
     */
    public static final boolean writeFileContent(File file, long fileOffset, byte[] data){
        // A length of -1 is widened to the whole array by the clamp in the five-argument overload.
        return writeFileContent(file, fileOffset, data, 0, -1);
    }
    
    /**
     * 将一个数据中的部分值写入到文件的指定地方<br>
     * 注意！此处写入是根据指定的地方，直接覆盖原文件对应的字节值<br>
     * @param file 写入的文件
     * @param fileOffset 写入文件的哪个字节位置<br>
     * @param data 写入的数据
     * @param writeDataLength data写入到文件的长度
     * @return false : 写入失败<br>
     *          true : 写入成功<br>
     */
    public static final boolean writeFileContent(File file, long fileOffset, byte[] data, int writeDataLength){
        // dataOffset 0: the first writeDataLength bytes of data are written.
        return writeFileContent(file, fileOffset, data, 0, writeDataLength);
    }
    
    /**
     * 将一个数据中的部分值写入到文件的指定地方<br>
     * 注意！此处写入是根据指定的地方，直接覆盖原文件对应的字节值<br>
     * @param file 写入的文件
     * @param fileOffset 写入文件的哪个字节位置<br>
     * @param data 写入的数据
     * @return  false : 
     *              参数为非文件<br>
     *              写入文件的数据data为null<br>
     *              写入过程中发生异常<br>
     *          true : 写入成功<br>
     */
    public static final boolean writeFileContent(File file, long fileOffset, byte[] data, int dataOffset, int writeDataLength){
        // The file must already exist as a regular file. Nothing is created here, unlike
        // writeFile.
        if(file == null || !file.isFile() || data == null){
            return false;
        }
        // Negative offsets are clamped to 0 rather than rejected.
        if(fileOffset < 0){
            fileOffset = 0;
        }
        if(dataOffset < 0){
            dataOffset = 0;
        }
        // A length of 0 or less, or one longer than data, means "the whole array", before the
        // offset adjustment below.
        if(writeDataLength <= 0 || writeDataLength > data.length){
            writeDataLength = data.length;
        }
        
        // The length is then cut so the slice stays inside data. With data.length 10, dataOffset 4
        // and length 0, the length first becomes 10 and then 6, so bytes 4 to 9 are written.
        if(dataOffset + writeDataLength > data.length){
            writeDataLength = data.length - dataOffset;
        }
        
        RandomAccessFile fos = null;
        try {
            // r   代表以只读方式打开指定文件 
            // rw  以读取、写入方式打开指定文件
            // rws 以读取、写入方式打开指定文件同步文件内容和文件属性的完整性(它会将元数据和文件内容修改都进行保存) 
            // rwd 以读取、写入方式打开指定文件同步文件内容的完整性 (这个过程中仅仅只会将 文件内容修改保存)
            fos = new RandomAccessFile(file, "rws");
            fos.seek(fileOffset);
            // The whole array is written directly, without copying it.
            if(dataOffset == 0 && writeDataLength == data.length){
                // 普通写入
                fos.write(data);
            }else{
                // 截取数组的部分字节后写入
                fos.write(ByteConverter.copyByte(data, dataOffset, writeDataLength));
            }
            
            // Closed early so the data is committed before true is returned. The close in finally
            // then has nothing left to do.
            closeStream(fos);
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            closeStream(fos);
        }
        return false;
    }
    
    /**
     * 根据传递过来的路径获取对应的文件的内容,采用utf-8编码方式解码字符串<br>
     * @param file
     * @return
     */
    public static final String readFileContentAsString(File file){
        // UTF-8 is used regardless of the platform default.
        return readFileContentAsString(file, CharsetUtil.UTF_8);
    }
    
    /**
     * 根据传递过来的路径获取对应的文件的内容<br>
     * 如果项目想要自己专属编码时，可以使用<br>
     * @param file
     * @param charset
     * @return
     */
    public static final String readFileContentAsString(File file, Charset charset){
        try {
            // Missing files and directories give null. An empty file gives "".
            if(file == null || !file.exists() || !file.isFile()){
                return null;
            }

            FileInputStream fileIn = null;  
            InputStreamReader inReader = null;
            BufferedReader bReader = null;
            try{
                fileIn = new FileInputStream(file);
                // A null charset means the platform default charset.
                inReader = charset == null ? new InputStreamReader(fileIn) : new InputStreamReader(fileIn, charset);
                bReader = new BufferedReader(inReader);
                
                // Characters are collected in 1 KB chunks until the reader reports end of stream.
                StringBuffer content = new StringBuffer();
                char[] chBuffer = new char[1024];
                int readedNum = -1;
                while((readedNum = bReader.read(chBuffer)) != -1){
                    content.append(chBuffer , 0 , readedNum);
                }
                return content.toString();
            }finally{
                // Closing the raw stream first is fine because reading has finished. Any error
                // from closing the reader afterwards is swallowed.
                closeStream(fileIn);
                closeStream(bReader);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 将字符串内容写入到文件中(该方法将清除文件存在的内容)<br>
     * 采用utf-8编码方式编码字符串<br>
     * @param file
     * @param content
     * @return
     */
    public static final boolean writeStringAsFileContent(File file, String content){
        // Encodes with UTF-8, matching readFileContentAsString(File).
        return writeStringAsFileContent(file, content, CharsetUtil.UTF_8);
    }
    
    /**
     * 将字符串内容写入到文件中(该方法将清除文件存在的内容)<br>
     *
     * @param file 本地文件
     * @param content 写入内容
     * @param charset 编码字符串使用的编码字符<br>
     * @return  false : 写入失败<br>
     *          true : 写入成功<br>
     */
    public static final boolean writeStringAsFileContent(File file, String content, Charset charset){
        try {
            
            // The file must already exist. Use writeFile when it may need to be created.
            if(file == null || !file.exists() || !file.isFile()){
                return false;
            }

            FileOutputStream fileOut = null;  
            OutputStreamWriter outWriter = null;
            BufferedWriter bWriter = null;
            try{
                // Opening without append truncates the file before the new text is written.
                fileOut = new FileOutputStream(file);
                outWriter = charset == null ? new OutputStreamWriter(fileOut) : new OutputStreamWriter(fileOut, charset);
                bWriter = new BufferedWriter(outWriter);
                // A null content makes write throw, which is caught and gives false after the file
                // has already been truncated.
                bWriter.write(content);
                // Flushed before the finally block, so closing the raw stream first loses nothing.
                bWriter.flush();
            }finally{
                closeStream(fileOut);
                closeStream(bWriter);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 复制整个文件夹
     * @param srcDir 源文件夹
     * @param destDir 目标文件夹
     * @return  false : srcDir 或 destDir 不存在,或发生异常
     *          true : 已完成拷贝  
     */
    public static final boolean copyFolder(File srcDir, File destDir){
        try {
            // Both folders must already exist. Only subfolders inside destDir are created by this
            // method.
            if (srcDir != null && srcDir.exists()) {
                if (destDir != null && destDir.exists()) {
                    // listFiles gives only direct children. Deeper levels are handled by the
                    // recursive call below.
                    File[] files = srcDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (files[i].isFile()) {
                            // 复制文件到目标目录
                            copyFileToDir(files[i], destDir);
                        } else {
                            //给新创建的目录赋值路径
                            File file = new File(destDir, fileName).getAbsoluteFile();
                            // mkdir (not mkdirs) is enough because destDir is known to exist. It
                            // simply returns false when the folder is already there.
                            file.mkdir();
                            file.setExecutable(true, false);
                            file.setReadable(true, false);
                            file.setWritable(true, true);
                            //递归，复制子目录
                            copyFolder(files[i],file);
                        }
                    }
                    // True means the walk finished. Failures of single files are printed by
                    // copyFileToDir and do not change the result.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 复制一个文件到指定目录中
     * @param sourceFile
     * @param destDir
     * @return
     */
    public static final boolean copyFileToDir(File sourceFile, File destDir){
        try {
            // The target keeps the source's name inside destDir.
            String name = sourceFile.getName();
            File destFile = new File(destDir, name).getAbsoluteFile();
            // A directory source only produces an empty directory of the same name, and its
            // contents are not copied.
            if(sourceFile.isDirectory()){
                destFile.mkdirs();
                destFile.setExecutable(true, false);
                destFile.setReadable(true, false);
                destFile.setWritable(true, false);
                return true;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(sourceFile);
                // Opening without append replaces any existing file of the same name.
                out = new FileOutputStream(destFile);
                
                // The copy result is ignored, so true only means no exception escaped.
                copy(in, out);
            } finally {
                closeStream(in);
                closeStream(out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 获取文件字符串内容
     * @param resourcePath  文件路径或资源路径<br>
     * @return  null:表示字符串内容为空
     */
    public static final String getFileStringContent(String resourcePath) {
        // Text is decoded as UTF-8.
        return getFileStringContent(resourcePath, CharsetUtil.UTF_8);
    }

    /**
     * 获取文件字符串内容
     * @param resourcePath  文件路径或资源路径<br>
     * @param charset 使用的编码字符集常量
     * @return  null:表示字符串内容为空
     */
    public static final String getFileStringContent(String resourcePath , Charset charset) {
        // 注意,入参是路径,内部触发了流操作,所以,只需要在入参的时候执行释放方法即可
        InputStream in = getFileInStream(resourcePath);
        in = in != null ? in : getResourceStream(resourcePath);
        try{
            // The callee closes the stream. The finally block closes it again, and closeStream
            // swallows any error from that.
            return getInputStreamStringContent(in , charset);
        }finally{
            closeStream(in);
        }
    }
    
    /**
     * 根据传递过来的文件获取对应的文件的内容,采用平台默认编码方式解码字符串<br>
     * @param file 文件
     * @return  nULL:   读取失败
     *          正常:读取文件中的字符串
     */
    public static final String getFileStringContent(File file){
        // Decodes with the platform default charset, unlike the overload that takes a charset,
        // which falls back to UTF-8.
        byte[] byteArr = getFileByteContent(file);
        if(byteArr == null){
            return null;
        }
        return new String(byteArr);
    }
    
    /**
     * 根据传递过来的文件获取对应的文件的内容,采用charset编码方式解码字符串<br>
     * @param file  文件
     * @param charset 使用的编码字符集<br>
     *          如果为null,那么自动使用本类默认字符集进行编码<br>
     *          {@link CharsetUtil#UTF_8}<br>
     * @return  nULL:   读取失败
     *          正常:读取文件中的字符串
     */
    public static final String getFileStringContent(File file , Charset charset){
        try {
            // Any failure to read gives null rather than partial text.
            byte[] byteArr = getFileByteContent(file);
            if(byteArr == null){
                return null;
            }
            return new String(byteArr , charset != null ? charset :CharsetUtil.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 根据传递过来的文件获取对应的文件的内容
     * @param file
     * @return  nULL:   读取失败
     *          正常:文件中的字节内容
     */
    public static final byte[] getFileByteContent(File file) {
        
        InputStream stream = null;
        try{
            // A null or missing file makes the constructor throw, which is printed and gives null.
            stream = new FileInputStream(file);
            // The callee closes the stream. The finally block below then closes it a second time
            // through closeStream.
            return getInputStreamByteContent(stream);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeStream(stream);
        }
        return null;
    }
    
    /**
     * 读取流对象中的数据到byte数组中
     * @param stream 要读取的流<br>
     * @return  null:   1.流对象为null<br>
     *                  2.读取时发生异常
     */
    public static final byte[] getInputStreamByteArray(InputStream stream){
        // -1 means "read until end of stream".
        return getInputStreamByteArray(stream,-1);
    }
    
    /**
     * 读取流对象中的数据到byte数组中
     * @param stream 要读取的流<br>
     * @param length 要读取的流中的长度<br>
     *               -1，代表读取全部<br>
     * @return  null:   1.流对象为null<br>
     *                  2.读取时发生异常
     */
    public static final byte[] getInputStreamByteArray(InputStream stream , int length){
        
        // The stream is never closed here, whichever branch runs.
        if(stream == null){
            return null;
        }
        
        try{
            byte[] contents = null;
            // Only exactly -1 selects read-all. Any other negative length fails when the array is
            // allocated, is printed, and gives null.
            if(length == -1){
                // available方法返回的只是当前可读的字节数,不一定是真实总长度,所以循环读取
                contents = new byte[0];
                int contentsLength = 0;
                int amountRead = -1;

                do 
                {
                    // Asks for at least 8 KB per pass, even when available() reports 0, so slow
                    // streams still make progress.
                    int amountRequested = Math.max(stream.available(), 8192);  // Math.max方法可以确定一个最小值
                    if (contentsLength + amountRequested > contents.length) 
                    {
                        // The new array is created inline as the destination. Java evaluates the
                        // arguments left to right, so the first argument is still the old array,
                        // and the first contentsLength bytes move into the larger one.
                        System.arraycopy(contents, 0, 
                                // contents的长度 为  contentLength + amountRequested
                                contents = new byte[contentsLength + amountRequested], 0, 
                                contentsLength);
                    }
                    // 返回实际读取的字节数,读到末尾时返回 -1
                    amountRead = stream.read(contents, contentsLength, amountRequested);
                    // Only positive counts advance the fill position, so a -1 at end of stream
                    // adds nothing.
                    if(amountRead > 0){
                        contentsLength += amountRead;
                    }
                    // 注意,read()方法,如果读进的长度为0,它也不会返回-1,只有在读到最后了,才会返回-1 
                } while (amountRead != -1);  

                // 如果最后 contentsLength 长度小于 对应的 contents.length， 则需要剪切
                if (contentsLength < contents.length) 
                {
                    // Trims the spare capacity. With available() 0 and 5000 bytes in the stream,
                    // the array grows to 8192, then to 13192, and is cut to 5000 here.
                    System.arraycopy(contents, 0, contents = new byte[contentsLength], 0, contentsLength);
                }
                
            }else{
                // Fixed-length mode: reads until length bytes are filled or the stream ends,
                // whichever comes first.
                contents = new byte[length];
                int offset = 0; // 这里先作为一个逻辑偏移指针,而不是直接作为偏移
                int readSize = 0;
                while ((readSize != -1) && (offset != length)) {
                    // 读取到的字节按照contents的偏移和长度位置进行保存
                    readSize = stream.read(contents, offset, length - offset);
                    if (readSize > 0) {
                        offset += readSize;
                    }
                }
                // A stream shorter than length gives a shorter array. For example, asking for 100
                // from a 60-byte stream gives 60 bytes.
                if (offset < length) {
                    contents = Arrays.copyOf(contents, offset);
                }
            }
            return contents;
        }catch(IOException e){
            // 读取异常不打印
            return null;
        }catch(Exception e){
            // Errors other than IOException, for example a negative array size, are printed. Both
            // kinds end in null.
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 将一个资源流转移到输出流对象中<br>
     * @param resourcePathFilePath 来源资源路径<br>
     * @param out 输出流(原输出流不做任何修改)<br>
     * @return true : 文件流数据 成功转移到 输出流对象中<br>
     *         false:出现异常 无法转移 或 路径不处于资源文件中<br>
     */
    public static final boolean resourceWriteTo(String resourcePathFilePath, OutputStream out){
        // A missing resource gives a null stream, which writeTo turns into false.
        return writeTo(getResourceStream(resourcePathFilePath), out);
    }
    
    /**
     * 将一个文件流转移到输出流对象中<br>
     * @param filePath 来源文件路径<br>
     * @param out 输出流(原输出流不做任何修改)<br>
     * @return true : 文件流数据 成功转移到 输出流对象中<br>
     *         false:出现异常 无法转移<br>
     */
    public static final boolean writeTo(String filePath, OutputStream out){
        // getFile decodes the path and gives null when it is missing, and that null turns into
        // false.
        return writeTo(getFile(filePath), out);
    }
    
    /**
     * 将一个文件流转移到输出流对象中<br>
     * @param file 来源文件<br>
     * @param out 输出流(原输出流不做任何修改)<br>
     * @return true : 文件流数据 成功转移到 输出流对象中<br>
     *         false:出现异常 无法转移<br>
     */
    public static final boolean writeTo(File file, OutputStream out){
        // Only regular files are copied. The out stream is flushed but never closed here.
        if(file == null || !file.isFile() || out == null){
            return false;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return writeTo(fileInputStream, out);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Only the file stream opened here is closed. The caller's output stream stays open.
            closeStream(fileInputStream);
        }
        
        return false;
    }
    
    /**
     * 将一个流中的内容写出到文件中
     * @param in 来源流
     * @param outPath 目标文件路径<br>
     * @return true : 文件流数据 成功转移到 输出流对象中<br>
     *         false:出现异常 无法转移<br>
     */
    public static final boolean writeTo(InputStream in, String outPath){
        // outPath is neither URL-decoded nor separator-normalized here, unlike most path methods
        // in this class.
        if(in == null || SmallTool.isEmpty(outPath)){
            return false;
        }
        return writeTo(in, new File(outPath));
    }
    
    /**
     * 将一个流中的内容写出到文件中
     * @param in 来源流
     * @param outFile 目标文件
     * @return  true:写出成功<br>
     *          false:写出失败<br>
     */
    public static final boolean writeTo(InputStream in, File outFile){
        if(in == null || outFile == null){
            return false;
        }
        
        // 保证上级目录存在
        File parentFile = outFile.getParentFile();
        // Missing parent folders are created so that opening the file does not fail. The mkdirs
        // result is not checked.
        if(parentFile != null && !parentFile.exists()){
            parentFile.mkdirs();
        }
        
        FileOutputStream out = null;
        try {
            // The target is truncated or created.
            out  = new FileOutputStream(outFile);
            return writeTo(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The file stream opened here is closed. The input stream is left to the caller.
            closeStream(out);
        }
        
        return false;
    }
    
    /**
     * 将一个流中的内容转移到输出流中
     * @param in 来源流
     * @param out 输出流(原输出流不做任何修改)<br>
     * @return true : 文件流数据 成功转移到 输出流对象中<br>
     *         false:出现异常 无法转移 或 参数为空<br>
     */
    public static final boolean writeTo(InputStream in, OutputStream out){
        // Copies in 2 KB chunks and closes neither stream.
        if(in == null || out == null){
            return false;
        }
        try {
            byte[] buffer = new byte[2048];
            int byteread = 0; // 读取的字节数
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            // The flush pushes wrapper buffers through, since the caller decides when to close.
            out.flush();
            return true;
        } catch (IOException e) {
            // 这种异常不进行打印
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 将一个原输出流中的内容转移到另外一个输出流中
     * @param sourceOut 源数据输出流
     * @param toOut 目标输出流
     * @return  true:转移成功<br>
     *          false:转移失败<br>
     */
    public static final boolean writeTo(ByteArrayOutputStream sourceOut, OutputStream toOut){
        // Sends the whole buffered content of sourceOut to toOut. sourceOut keeps its bytes and
        // can be written again.
        if(sourceOut == null || toOut == null){
            return false;
        }
        try {
            sourceOut.writeTo(toOut);
            toOut.flush();
            return true;
        } catch (IOException e) {
            // 这种异常不进行打印
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 将一个流中的数据存放到ByteArrayOutputStream中<br>
     * 输入流不会被关闭<br>
     * @param in
     * @return null:in为空或读取失败
     */
    public static final ByteArrayOutputStream toOut(InputStream in){
        // Unlike toOutputStream, the input is left open, so the caller must close it.
        if(in == null){
            return null;
        }
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The buffer is sized to the available byte count, with a floor of 8192, as in
            // toOutputStream.
            byte[] buffer = new byte[Math.max(in.available(), 8192)];
            int byteread = 0; // 读取的字节数
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
            // The stream is returned unclosed so the caller can read it with toByteArray or pass
            // it to writeTo.
            return out;
        } catch (IOException e) {
            // 这种异常不进行打印
            closeStream(out);
        }catch(Exception e){
            e.printStackTrace();
            closeStream(out);
        }
        return null;
    }
    
    /**
     * 对文件进行重命名操作<br>
     * @param file 源文件
     * @param newPath 新文件路径<br>
     * @return  true : 对文件进行重命名操作成功<br>
     *          false : file 参数为 null或非文件或newPath参数为空或重命名失败
     */
    public static final boolean renameTo(File file, String newPath){
        // Only regular files can be renamed here, not directories.
        if(file == null || !file.isFile() || SmallTool.isEmpty(newPath)){
            return false;
        }
        
        try {
            newPath = decodeUrlPath(newPath);
            // The new path is decoded and normalized the same way as inputs elsewhere in the
            // class.
            newPath = toStandardPath(newPath, File.separator);
            
            File newFile = new File(newPath).getAbsoluteFile();
            
            // File.renameTo just reports false on failure, for example when the target already
            // exists or lies on another file system on some platforms.
            return file.renameTo(newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 获取文件的创建时间<br>
     * @param path 相对路径或绝对路径<br>
     * @return <br>
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.path错误<br>
     *          2.执行该方法，发生异常<br>
     */
    public static final Date getFileCreateDate(String path){
        // A missing path gives null through getFile.
        return getFileCreateDate(getFile(path));
    }
    
    /**
     * 获取文件的创建时间<br>
     * @param file<br>
     * @return <br>
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.path错误<br>
     *          2.执行该方法，发生异常<br>
     */
    public static final Date getFileCreateDate(File file){
        if(file != null && file.exists()){
            try{
              // NOFOLLOW_LINKS reads the attributes of a symbolic link itself, not of the file it
              // points to.
              BasicFileAttributes bAttributes=  Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
              if(bAttributes == null){
                  return null;
              }
              // On file systems without a creation time, creationTime may be an
              // implementation-specific default, such as the last-modified time.
              return new Date(bAttributes.creationTime().toMillis());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    
    /**
     * 获取文件的最后修改时间<br>
     * @param path 相对路径或绝对路径<br>
     * @return <br>
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.path错误<br>
     *          2.执行该方法，发生异常<br>
     */
    public static final Date getFileModifiedDate(String path){
        // Resolved through getFile, so the path is decoded and normalized first.
        return getFileModifiedDate(getFile(path));
    }
    
    /**
     * 获取文件的最后修改时间<br>
     * @param file 指定文件<br>
     * @return <br>
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.path错误<br>
     *          2.执行该方法，发生异常<br>
     */
    public static final Date getFileModifiedDate(File file){
        if(file != null && file.exists()){
            try{
              // Read without following links, as in getFileCreateDate.
              BasicFileAttributes bAttributes=  Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
              if(bAttributes == null){
                  return null;
              }
              return new Date(bAttributes.lastModifiedTime().toMillis());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    
    /**
     * 获取文件的最后访问时间<br>
     * @param path 相对路径或绝对路径<br>
     * @return <br>
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.path错误<br>
     *          2.执行该方法，发生异常<br>
     */
    public static final Date getFileAccessDate(String path){
        // A missing path gives null.
        return getFileAccessDate(getFile(path));
    }
    
    /**
     * 获取文件的最后访问时间<br>
     * @param file 指定文件<br>
     * @return <br>
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.path错误<br>
     *          2.执行该方法，发生异常<br>
     */
    public static final Date getFileAccessDate(File file){
        if(file != null && file.exists()){
            try{
              BasicFileAttributes bAttributes=  Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
              if(bAttributes == null){
                  return null;
              }
              // Some file systems update the access time lazily or not at all, so this can lag
              // behind real reads.
              return new Date(bAttributes.lastAccessTime().toMillis());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
////////ByteBuffer 读取//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 将一个文件的内容读取到ByteBuffer中<br>
     * @param raf  例如 new RandomAccessFile(new File(path), "r")
     * @return null:  1.raf为null<br>
     *                2.从文件中读取内容时有异常发生
     */
    public static final ByteBuffer toByteBuffer(RandomAccessFile raf){
        // Reads from the start of the file to its end.
        return toByteBuffer(raf, 0);
    }
    
    /**
     * 将一个文件从 seek 位置开始的内容读取到ByteBuffer中<br>
     * @param raf     例如 new RandomAccessFile(new File(path), "r")<br>
     * @param seek  从文件的哪个字节数开始读取<br>
     * @return null:  1.raf为null 或 seek大于文件长度<br>
     *                 2.从文件中读取内容时有异常发生
     */
    public static final ByteBuffer toByteBuffer(RandomAccessFile raf, long seek){
        try {
            if(raf == null){
                return null;
            }
            // A negative seek is clamped to 0.
            if(seek < 0){
                seek = 0;
            }
            long length = raf.length();
            // A seek equal to the length is allowed and gives an empty buffer. Only a seek past
            // the end gives null.
            if(seek > length){
                return null;
            }
            
            long needLength = length - seek;
            raf.seek(seek);
            // Arrays and heap buffers are indexed by int, so the read is capped at
            // Integer.MAX_VALUE bytes.
            if(needLength > Integer.MAX_VALUE){
                ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.MAX_VALUE);
                byte[] byteArr = new byte[Integer.MAX_VALUE];
                raf.read(byteArr);
                byteBuffer.put(byteArr);
                
                return byteBuffer;
            }
            // After put, the buffer's position is at its end, so callers must flip() it before
            // reading the bytes back.
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) needLength);
            byte[] byteArr = new byte[(int) needLength];
            // A single read call fills the array from the current file pointer.
            raf.read(byteArr);
            byteBuffer.put(byteArr);
            
            return byteBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 将一个输入流对象中当前可读(available)的字节数据读取到ByteBuffer中<br>
     * @param in 输入流<br>
     * @return null:  1.in为null<br>
     *                 2.读取内容时有异常发生
     */
    public static final ByteBuffer toByteBuffer(InputStream in){
        try {
            if(in == null){
                return null;
            }
            // available() counts only bytes readable without blocking. For network or piped
            // streams that can be fewer than the full content, and 0 gives an empty buffer.
            long needLength = in.available();
            if(needLength > Integer.MAX_VALUE){
                ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.MAX_VALUE);
                byte[] byteArr = new byte[Integer.MAX_VALUE];
                in.read(byteArr);
                byteBuffer.put(byteArr);
                return byteBuffer;
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) needLength);
            byte[] byteArr = new byte[(int) needLength];
            // The buffer's position ends at the data's end after put, so callers need flip()
            // before reading.
            in.read(byteArr);
            byteBuffer.put(byteArr);
            return byteBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 判断文件是否被占用<br>
     * 该方法利用重命名(重命名为自身)，判断是否被占用<br>
     * @return  false : 文件不存在或未被占用<br>
     *          true : 重命名失败，说明文件占用<br>
     */
    public static final boolean fileIsBusy(String path){
        // A missing path goes through getFile to null and reports not busy.
        return fileIsBusy(getFile(path));
    }
    
    /**
     * 判断文件是否被占用<br>
     * 该方法利用重命名(重命名为自身)，判断是否被占用<br>
     * @return  false : 文件不存在或未被占用<br>
     *          true : 重命名失败，说明文件占用<br>
     */
    public static final boolean fileIsBusy(File file){
        // A missing file reports false. An existing file counts as busy when renaming it to itself
        // fails.
        if(file != null && file.exists()){
            try {
                //  重命名失败，说明文件占用
                if(!file.renameTo(file)){
                   return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception during the check is also treated as busy.
            return true;
        }
        return false;
    }
    
    /**
     * Callback for lockFile. requestLock is asked between failed lock attempts. fileLocked runs
     * once, with the open file, while the lock is held. finish runs last whether or not a lock was
     * obtained.
     */
    public static abstract class LockFileCallback<T>{
        /**
         * 锁文件失败时,是否继续尝试<br>
         * @return true : 在锁失败时,继续尝试锁文件锁<br>
         *         false : 在锁失败时,不再尝试锁文件锁<br>
         */
        public boolean requestLock(){
            // The default keeps retrying, so with isWait set lockFile blocks until the lock is
            // obtained.
            return true;
        }
        
        /**
         * 尝试文件锁成功后 ,触发该方法<br>
         * 当文件锁失败时,该方法不被触发<br>
         * @param randomAccessFile
         * @return 由使用者自行决定<br>
         */
        public abstract T fileLocked(RandomAccessFile randomAccessFile) throws Exception;
        
        /**
         * 上面方法执行完后，该方法将触发<br>
         * @param filePath  文件路径<br>
         * @param isLocked  是否锁定成功<br>
         * @param returnT  最终方法执行完毕后的值
         */
        public void finish(String filePath, boolean isLocked, T returnT){
            
        }
    }
    
    /**
     * 尝试锁住文件
     * @param filePath 文件的路径<br>
     * @param isWait  是否一直持续尝试锁文件<br>
     * @param lockFileCallback 尝试文件锁后,返回调度监控消息<br>
     * @return  
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.文件锁失败<br>
     *          2.文件在处理后已不存在<br>
     *          其余情况返回 fileLocked 方法的返回值<br>
     * @throws Exception 锁文件时发生异常
     */
    public static final <T> T lockFile(String filePath, boolean isWait, LockFileCallback<T> lockFileCallback) throws Exception{
        // Only URL decoding is applied to the path, with no separator normalization.
        return lockFile(new File(decodeUrlPath(filePath)).getAbsoluteFile(), isWait, lockFileCallback);
    }
    
    /**
     * 尝试锁住文件
     * @param file 文件
     * @param isWait  是否一直持续尝试锁文件<br>
     * @param lockFileCallback 尝试文件锁后,返回调度监控消息<br>
     * @return  
     * nULL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:<br>
     *          1.文件锁失败<br>
     *          2.文件在处理后已不存在<br>
     *          其余情况返回 fileLocked 方法的返回值<br>
     * @throws Exception 锁文件时发生异常
     */
    public static final <T> T lockFile(File file, boolean isWait, LockFileCallback<T> lockFileCallback) throws Exception{
        // Missing file or callback gives null, and no callback methods run.
        if(file == null || lockFileCallback == null){
            return null;
        }
        
        RandomAccessFile raf = null;
        FileChannel fc = null;
        FileLock lock = null;
        boolean isLocked = false;
        
        // 这里的returnT 表示最终触发监听时候的返回值
        T returnT = null;
        try {
            
            // 上级目录不存在时创建,文件本身由 RandomAccessFile 创建
            File parentFile = file.getParentFile();
            // Only the parent folders are made here. Opening RandomAccessFile in "rw"-based modes
            // creates the file itself.
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            
            // "rws" makes each write done inside fileLocked reach storage together with metadata.
            raf = new RandomAccessFile(file, "rws");
            fc = raf.getChannel();
            
            do{
                try {
                    // tryLock returns null when another process holds the lock, and throws in
                    // other cases, for example when this JVM already holds an overlapping lock.
                    // Only the exception path pauses 100 ms before retrying.
                    lock = fc.tryLock();
                } catch (Exception e) {
                    ThreadUtil.sleep(100);
                }
            }while((lock == null || !lock.isValid()) && isWait && lockFileCallback.requestLock());
            
            T t = null;
            // fileLocked runs only while a valid lock is held.
            if(lock != null && lock.isValid()){
                isLocked = true;
                // 锁成功 ， 触发方法
                t = lockFileCallback.fileLocked(raf);
            }
            
            // If the callback deleted the file, the result is dropped and null is returned.
            returnT = isExist(file) ? t : null;
            
            return returnT;
        }finally{
            try {
                if(lock != null){
                    // The lock is released before the channel and file are closed. A failed
                    // release is ignored so the closes still run.
                    lock.release();
                }
            }catch(Exception e) {
                // 释放锁失败时忽略
            }
            
            closeStream(fc);
            closeStream(raf);
            
            // finish runs even when fileLocked throws. In that case returnT is still null, and the
            // exception propagates after finish returns.
            lockFileCallback.finish(file.getAbsolutePath() , isLocked , returnT);
        }
    }
    
////////#############################################################################################
    public static abstract class FileMonitorCallback{
        /**
         * 开始监控其文件<br>
         * @param watchService
         * @param filePath
         * @return true:开始监控  false:不进行监控
         */
        public boolean startMonitor(WatchService watchService, String filePath){
            // Returning false skips the watch loop. The service is still closed and finish is
            // still called.
            return true;
        }
        
        /**
         * 每批事件处理完后调用该方法,返回true,继续监控其文件夹或某个文件<br>
         * @param watchService
         * @param filePath
         */
        public boolean isContinueMonitor(WatchService watchService, String filePath) {
            // Checked after each batch of events. False ends the loop and closes the watch
            // service.
            return true;
        }
        
        /**
         * 文件修改调用该方法<br>
         * @param watchService
         * @param watchEventKind
         * @param filePath
         * @throws Exception
         */
        public abstract void fileChange(WatchService watchService, WatchEvent.Kind<?> watchEventKind, String filePath) throws Exception;
        
        /**
         * 触发异常时,调用该方法<br>
         * @param e
         */
        public void fault(Exception e)   {
            
        }
        
        /**
         * 无论监控文件是否成功,最终执行该方法<br>
         * @param filePath
         */
        public void finish(String filePath) {
            
        }
    }
    
    /**
     * 监控一个文件(文件夹下)的事件<br>
     *  该方法在异步线程中执行监控,通过回调函数来触发调用者的执行任务<br>
     *  FileMonitorCallback monitorCallback 回调接口说明：<br>
     *          1.startMonitor() 开始监控文件，只会执行一次<br>
     *          2.isContinueMonitor() 判断是否继续监控文件<br>
     *          3.fileChange() 当监控文件修改时触发 <br>
     *              1.如果执行过程不关闭它的文件监控服务，那么之后其实该监控还在执行<br>
     *                而且该异步线程还在， 回调对象将被此监控线程持有<br>
     *          4.该方法，未处理的异常将直接触发 fault()<br>
     *          5.finish(), fault(), 执行过程:   TRY{ fileChange() }CATCH{ fault() }FINISH{ finish(); }<br>
     * @param filePath
     * @param fileMonitorCallback 回调执行在该方法监听到文件改动时触发FileChange()方法<br>
     * @param monitorEvents
     * @return 1.true:启动一个异步线程去监听事件<br>
     *         2.false:参数不正确,将不会开启一个线程<br>
     */
    public static final boolean fileMonitor(String filePath, FileMonitorCallback fileMonitorCallback, WatchEvent.Kind<?> ...monitorEvents){
        
        // A missing path gives null from getFile, which the File overload rejects with false.
        File watchFile = getFile(filePath);
        
        return fileMonitor(watchFile, fileMonitorCallback, monitorEvents);
    }

      public static void main(String[] args) throws Exception {
      }
    
    /**
     * 监控一个文件(文件夹下)的事件<br>
     *  该方法在异步线程中执行监控,通过回调函数来触发调用者的执行任务<br>
     *  FileMonitorCallback monitorCallback 回调接口说明：<br>
     *          1.startMonitor() 开始监控文件，只会执行一次<br>
     *          2.isContinueMonitor() 判断是否继续监控文件<br>
     *          3.fileChange() 当监控文件修改时触发 <br>
     *          4.该方法，未处理的异常将直接触发 fault()<br>
     *          5.finish(), fault(), 执行过程:   TRY{ fileChange() }CATCH{ fault() }FINISH{ finish(); }<br>
     * @param watchFile  监控文件
     * @param fileMonitorCallback 回调执行在该方法监听到文件改动时触发FileChange()方法<br>
     * @param monitorEvents
     * @return 1.true:启动一个异步线程去监听事件<br>
     *         2.false:参数不正确,将不会开启一个线程<br>
     */
    public static final boolean fileMonitor(File watchFile, FileMonitorCallback fileMonitorCallback, WatchEvent.Kind<?> ...monitorEvents){
        // Requires an existing target, a callback and at least one event kind. Otherwise no thread
        // is started.
        if(watchFile == null || !watchFile.exists() || fileMonitorCallback == null || monitorEvents == null || monitorEvents.length == 0){
            return false;
        }
        // The watch loop runs inside the Runnable handed to ThreadUtil.doThread. This method
        // returns true as soon as it has been handed over.
        ThreadUtil.doThread(new Runnable() {
            @Override
            public void run() {
                // A WatchService can only register directories, so a single file is watched
                // through its parent directory and events are filtered by name below.
                boolean isFile = watchFile.isFile();
                String fileName = null;
                String dirPath = null;
                WatchService service = null;
                String sourceFilePath = null;
                try {
                    sourceFilePath = watchFile.getCanonicalPath();
                    if(isFile){
                        fileName = watchFile.getName();
                        dirPath = watchFile.getParentFile().getCanonicalPath();
                    }else{
                        dirPath = watchFile.getCanonicalPath();
                    }
                    
                    // 获取本系统的文件监控者
                    service = FileSystems.getDefault().newWatchService();
                    
                    Path _path = Paths.get(dirPath);
                    // Only the requested event kinds are delivered, for example ENTRY_MODIFY.
                    _path.register(service, monitorEvents);
                    
                    WatchKey watchKey = null;
                    String changePath = null;
                
                    if(fileMonitorCallback.startMonitor(service, sourceFilePath)){
                        do {
                            // take blocks until events arrive. Closing the service from another
                            // thread or from fileChange ends the wait with
                            // ClosedWatchServiceException.
                            watchKey = service.take();
                            for(WatchEvent<?> event : watchKey.pollEvents()){
                                try {
                                    // The context is the changed entry's name relative to the
                                    // watched directory. An OVERFLOW event carries no usable
                                    // context, and the exception it causes is passed to fault.
                                    Path eventPath = (Path) event.context();
                                    // When watching a single file, events for its sibling entries
                                    // are skipped.
                                    if(isFile && !SmallTool.isEqual(eventPath.getFileName().toString(), fileName)){
                                        continue;
                                    }
                                    // Rebuilds the full path of the changed entry from the
                                    // registered directory and the event's name.
                                    changePath = toStandardPath(_path + File.separator + eventPath.getFileName(), File.separator);
                                    fileMonitorCallback.fileChange(service , event.kind() , changePath);
                                } catch (Exception e) {
                                    // A failure on one event is passed to fault and the loop goes
                                    // on with the next event.
                                    fileMonitorCallback.fault(e);
                                }
                            }
                        }while(fileMonitorCallback.isContinueMonitor(service, sourceFilePath) && watchKey.reset());
                    }
                } catch (ClosedWatchServiceException e) {
                    // 监控服务已被关闭,正常结束
                } catch (Exception e) {
                    // Any other failure ends monitoring after fault is called. A
                    // ClosedWatchServiceException ends it without calling fault.
                    fileMonitorCallback.fault(e);
                }finally{
                    // 释放 watchService
                    closeStream(service);
                    // sourceFilePath is still null if getCanonicalPath failed, so finish can
                    // receive null.
                    fileMonitorCallback.finish(sourceFilePath);
                }
            }
        });
        return true;
    }
    
    /**
     * 根据修改时间，对文件集合进行排序<br>
     * @param fileArr
     * @param isAsc  true:正序<br>
     *               false:倒序
     * @return null:参数为null
     */
    public static final List<File> fileTimeSort(File[] fileArr, boolean isAsc){
        
        // Arrays.asList wraps the given array, so sorting also reorders the caller's array in
        // place.
        if(fileArr == null){
            return null;
        }
        
        List<File> fileList = Arrays.asList(fileArr);
        
        Collections.sort(fileList  , new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The difference is compared by sign instead of being cast to int, which could
                // overflow for timestamps far apart. Ties compare equal, and the sort keeps their
                // original order.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0){
                    return isAsc ? 1 : -1;
                }else if (diff == 0){
                    return 0;
                }
                else{
                    return isAsc ? -1 : 1;
                }
            }
        });
        
        return fileList;
    }

    /**
     * 等待文件空闲<br>
     * @param file 文件
     * @param secedeTime 脱离时间,在该时间内,文件内容不进行修改,进行脱离阻塞<br>
     * @return true : 文件内容不会在此时进行修改.false : 无法判定文件为空闲状态<br>
     */
    public static boolean waitFileIdle(File file, long secedeTime){
        // The detection interval defaults to 2.
        return waitFileIdle(file, secedeTime, 2);
    }
    
    /**
     * 等待文件空闲<br>
     * @param file 文件
     * @param secedeTime 脱离时间,在该时间内,文件内容不进行修改,进行脱离阻塞<br>
     * @param detectionTime 每次检测的间隔时间<br>
     * @return true : 文件内容不会在此时进行修改.false : 无法判定文件为空闲状态<br>
     */
    public static boolean waitFileIdle(File file, long secedeTime, long detectionTime){
        // The modification-age limit defaults to 50 times secedeTime: 1000 ms gives 50,000 ms.
        return waitFileIdle(file, secedeTime, detectionTime, secedeTime * 50);
    }
    
    /**
     * 等待文件空闲<br>
     * @param file 文件
     * @param secedeTime 脱离时间,在该时间内,文件内容不进行修改,进行脱离阻塞<br>
     * @param detectionTime 每次检测的间隔时间<br>
     * @param secedeMaxModifiedTime 文件的最后修改时间距今超过该值时结束<br>
     * @return true : 文件内容不会在此时进行修改.false : 无法判定文件为空闲状态<br>
     */
    public static boolean waitFileIdle(File file, long secedeTime, long detectionTime, long secedeMaxModifiedTime){
        
        try{
            
            if(file == null || !file.exists()){
                return false;
            }
            
            // A zero or negative quiet time or interval gives false without waiting.
            if(secedeTime <= 0 || detectionTime <= 0){
                return false;
            }
            
            WaitResult waitResult = new WaitResult(detectionTime);
            // The wait budget is the larger of secedeMaxModifiedTime and secedeTime. doWait
            // compares the file's length and modification time with the previous call and calls
            // informResult once the file has stayed unchanged for secedeTime ms, or once its
            // modification time is at least secedeMaxModifiedTime ms away from now.
            waitResult.start(Math.max(secedeMaxModifiedTime, secedeTime), new WaitResult.WaitCallBack() {
                
                // The quiet-time clock starts at creation. The zero baselines make the first check
                // see a change for any non-empty file, which restarts the clock.
                long lastChangeTime = System.currentTimeMillis();
                long lastLength = 0;
                long tempLastLength = 0;
                
                long lastModified = 0;
                long tempLastModified = 0;
                
                @Override
                public boolean doWait() {
                    
                    tempLastLength = file.length();
                    tempLastModified = file.lastModified();
                    if(tempLastLength != lastLength || lastModified != tempLastModified){
                        lastChangeTime = System.currentTimeMillis();
                    }
                    // Example: with secedeTime 3000, a file last changed at t signals at the first
                    // check at or after t + 3000. abs also covers modification times in the
                    // future.
                    if(System.currentTimeMillis() - lastChangeTime >= secedeTime || Math.abs(System.currentTimeMillis() - tempLastModified) >= secedeMaxModifiedTime){
                        waitResult.informResult();
                    }
                    // Stored as the baseline for the next check, so only changes between
                    // consecutive checks restart the clock.
                    lastLength = tempLastLength;
                    lastModified = tempLastModified;
                    return true;
                }
            });
            // Reports whatever WaitResult recorded once start returns.
            return waitResult.isResult();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 释放一个 映射内存  MappedByteBuffer<br>
     * 该方法非常危险,慎用<br>
     * 通过反射调用 FileChannelImpl 的内部方法 unmap，无必要的情况下,请不要使用该方法<br>
     * @param buffer MappedByteBuffer<br>
     * @return  true:  释放内存映射成功<br>
     *          false:无法释放,释放失败<br>
     */
    public static final boolean release(MappedByteBuffer buffer){
        // Unmaps the buffer through reflection into the JDK's FileChannelImpl. After a true
        // result, the buffer must not be read or written again, because its memory is no longer
        // mapped.
        if(buffer == null){
            return false;
        }
        
        try{
            // 反射 FileChannelImpl.class,获取 unmap 方法
            Method method = FileChannelImpl.class.getDeclaredMethod("unmap", MappedByteBuffer.class);
            if(method == null){
                return false;
            }
            
            // unmap is not public, so access checks must be disabled before calling it.
            method.setAccessible(true);
            method.invoke(FileChannelImpl.class, buffer);
            
            return true;
        }catch(Exception e){
            // A missing method on the running JDK, or denied access, is printed and gives false.
            e.printStackTrace();
        }
        return false;
    }
////////#############################################################################################
    
    /**
     * 转换文件的路径为标准路径格式
     * @param path 文件路径
     * @param celibacyPath 路径分隔符 (由调用者传递,例如 File.separator)
     * @return 空串&nbsp;&nbsp;&nbsp;:&nbsp;path参数为空<br>
     *              如果传递过来的path 以 classpath:或CLASSPATH: 开头,它会自动替换为 ClassUtil.getRootPath() 工程类路径(编译目录路径),再加上path中相对于classpath的路径<br>
     */
    public static final String toStandardPath(String path, String celibacyPath) {
        // Empty input gives "".
        if(SmallTool.isEmpty(path)){
            return "";
        }
        // Without a separator, the path is returned unchanged, and even the classpath prefix is
        // not expanded.
        if(SmallTool.isEmpty(celibacyPath)){
            return path;
        }
        // 10 is the length of "classpath:". The rest of the path is appended to
        // ClassUtil.getRootPath() with "/", and that slash is converted below.
        if(path.startsWith("classpath:") || (path.startsWith("CLASSPATH:"))){
            path = ClassUtil.getRootPath() + "/" + path.substring(10);
        }
        // Every forward slash and backslash becomes the requested separator, so mixed input comes
        // out uniform.
        path = path.replace("/",celibacyPath).replace("\\", celibacyPath);
        // Runs of two or more separators collapse to one: with "/" as separator, "a\\b//c" gives
        // "a/b/c". quoteReplacement is needed because a backslash is special in replacement
        // strings.
        path = path.replaceAll("/{2,}", celibacyPath).replaceAll("\\\\{2,}", Matcher.quoteReplacement(celibacyPath));
        return path;
    }
    
    /**
     * 将路径转换为可以获取到的文件的路径<br>
     * file:/temp/             -> /temp/<br>
     * @param path 文件路径
     * @return nULL&nbsp;&nbsp;&nbsp;:&nbsp;path参数为null<br>
     */
    public static final String toFilePath(String path) {
        // Null is passed through unchanged.
        if(path == null){
            return path;
        }
        
        // 首先标准化一下路径
        path = toStandardPath(path, "/").trim();
        
        // 获取地址后面部分的值
        int splitIndex = path.indexOf("file:");
        // Everything up to and including "file:" is dropped: "jar:file:/x/app.jar" becomes
        // "/x/app.jar".
        if(splitIndex >= 0){
            path = path.substring(splitIndex + 5);
        }
        
        // 第一个 : 之前存在 / 时,从该 / 处截取;路径以 : 开头时,去掉该 :
        splitIndex = path.indexOf(":");
        // For "/C:/dir/a.txt" the last "/" before the colon is at index 0, so the path is
        // unchanged. For "C:/dir" there is no "/" before the colon, and it is also unchanged.
        if(splitIndex > 0){
            splitIndex = path.substring(0,splitIndex).lastIndexOf("/");
            if(splitIndex >= 0){
                path = path.substring(splitIndex);
            }
        }else if(splitIndex == 0){
            // A leading colon is dropped: ":abc" becomes "abc".
            path = path.substring(1);
        }
        
        return path;
    }
    
    /**
     * 解码一个字符串路径中的编码数据
     * @param path
     * @return
     */
    public static final String decodeUrlPath(String path){
        
        // Null and empty both give "", which later path steps treat as "no path".
        if(SmallTool.isEmpty(path)){
            return "";
        }
        try {
            // Decodes percent escapes as UTF-8 and turns "+" into a space: "a%20b+c" becomes "a b
            // c". A malformed escape such as "%zz" throws, and the path is then returned
            // undecoded.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
