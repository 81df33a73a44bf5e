/*
 * Loads a file's full contents into memory as bytes through one shared instance. Both readFile
 * overloads funnel into the static readBytes, which FileDecryptReader and FileEncryptWriter also
 * call directly. Failures are printed and turn into a null result rather than an exception.
 */
package shark;

import com.tencent.tmf.storage.file.api.IFileReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.PatternSyntaxException;

public final class FileContentReader implements IFileReader {
    private FileContentReader() {
    }

    public static FileContentReader getInstance() {
        // The holder class is initialized only on the first call here, so the JVM's class
        // initialization creates the instance lazily and thread-safely.
        return InstanceHolder.instance;
    }

    // 以String路径读取文件原始内容
    @Override
    public final byte[] readFile(String path) {
        return FileContentReader.readBytes(new File(path));
    }

    // 以File路径读取文件原始内容
    @Override
    public final byte[] readFile(File file) {
        return FileContentReader.readBytes(file);
    }

    // read file content into byte[]
    protected static byte[] readBytes(File file) {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] fileBuf = null;
        // Catching Throwable means nothing escapes. A missing file, a read error or even an
        // out-of-memory error leaves fileBuf null, while an empty file yields a zero-length array.
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            // Copies through a 1024-byte buffer, so a 2500-byte file typically takes reads of
            // 1024, 1024 and 452 bytes before read returns -1.
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            fileBuf = out.toByteArray();
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileBuf;
    }

    /*
       * 单例的内部类
       * */
    static final class InstanceHolder {
        private static FileContentReader instance = new FileContentReader();
    }
}
