/*
 * Writes bytes or strings to a file, either replacing or appending, through one shared instance.
 * Every overload ends in the static writeBytes, which the encrypt and decrypt classes also use to
 * store their output. It returns 0 on success and -1 on any failure, including null arguments.
 */
package shark;

import com.tencent.tmf.storage.file.api.IFileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileContentWriter implements IFileWriter {
    private FileContentWriter() {
    }

    public static FileContentWriter getInstance() {
        return InstanceHolder.instance;
    }

    // 使用String路径将原始内容写入指定文件
    @Override
    public final int write2File(String path, byte[] content, boolean append) {
        File file = new File(path);
        return FileContentWriter.writeBytes(file, content, append);
    }

    // 使用String路径将String内容写入指定文件
    @Override
    public final int write2File(String path, String content, boolean append) {
        File file = new File(path);
        // String content is encoded with the platform default charset. A null string throws here
        // instead of reaching the null check that returns -1.
        return FileContentWriter.writeBytes(file, content.getBytes(), append);
    }

    // 使用File路径将原始内容写入指定文件
    @Override
    public final int write2File(File file, byte[] content, boolean append) {
        return FileContentWriter.writeBytes(file, content, append);
    }

    // 使用File路径将String内容写入指定文件
    @Override
    public final int write2File(File file, String content, boolean append) {
        return FileContentWriter.writeBytes(file, content.getBytes(), append);
    }

    // write content into file
    protected static int writeBytes(File file, byte[] content, boolean append) {
        if (null == file || null == content) return -1;

        FileOutputStream out = null;
        int ret = -1;
        try {
            // Missing parent directories are created first so the stream can open. createNewFile
            // is called only in that case; otherwise FileOutputStream creates the file itself.
            if (null != file.getParentFile() && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            out = new FileOutputStream(file, append);
            out.write(content);
            // ret becomes 0 only after the whole array is written; any exception before this point
            // leaves it at -1.
            ret = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /*
     * 单例的内部类
     * */
    static final class InstanceHolder {
        private static FileContentWriter instance = new FileContentWriter();
    }
}
