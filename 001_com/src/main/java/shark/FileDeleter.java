/*
 * Deletes files and directory trees through one shared instance. delete removes whatever the path
 * names, recursing into directories. deleteFile touches only regular files, and deleteDirectory
 * touches only directories; deleteDirectory skips removing a directory when its last child failed.
 * Every method reports success as a boolean and prints exceptions instead of throwing.
 */
package shark;

import com.tencent.tmf.storage.file.api.IFileDeleter;

import java.io.File;

public final class FileDeleter implements IFileDeleter {
    private FileDeleter() {
    }

    public static FileDeleter getInstance() {
        return InstanceHolder.instance;
    }

    // 使用String路径删除指定文件或目录
    @Override
    public final boolean delete(String path) {
        return delete(new File(path));
    }

    // 使用File路径删除指定文件或目录
    @Override
    public final boolean delete(File file) {
        boolean ret = false;
        try {
            if (!file.exists()) return ret = false;
            if (file.isFile()) {
                return ret = file.delete();
            }

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null != files && files.length > 0) {
                    for (File one : files) {
                        // ret is overwritten by each child, but the file.delete below decides the
                        // result, and that call fails while any child remains.
                        ret = delete(one);
                    }
                }
                return ret = file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    // 使用String路径删除文件
    @Override
    public final boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    // 使用File路径删除文件
    @Override
    public final boolean deleteFile(File file) {
        boolean ret = false;
        try {
            if (file.exists() && file.isFile()) {
                ret = file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    // 使用String路径删除目录
    @Override
    public final boolean deleteDirectory(String path) {
        // A trailing separator is appended, so "logs" becomes "logs/" on Unix. File normalizes it
        // away, so it does not change which directory is found.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return deleteDirectory(new File(path));
    }

    // 使用File路径删除目录
    @Override
    public final boolean deleteDirectory(File file) {
        boolean ret = false;
        try {
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // 空目录没有子项需要删除，可直接删除目录本身
                ret = null != files;
                if (null != files && files.length > 0) {
                    for (File subFile : files) {
                        if (subFile.isFile()) {
                            ret = deleteFile(subFile);
                        } else {
                            ret = deleteDirectory(subFile);
                        }
                    }
                }
                // ret holds only the last child's outcome. An early failure followed by a success
                // still attempts the delete, which then fails on the non-empty directory.
                if (ret) {
                    ret = file.delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return ret;
    }

    /*
    * 单例的内部类
    * */
    static final class InstanceHolder {
        private static FileDeleter instance = new FileDeleter();
    }
}
