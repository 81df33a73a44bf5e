/*
 * Decrypts file contents either into memory or into another file, using a chosen key and algorithm
 * or TMFCipher defaults. Overloads without a key or algorithm fill them in from TMFCipher and
 * delegate to the fullest form. In-memory reads load the whole file via FileContentReader and then
 * call TMFCipher.decrypt. File-to-file AES is streamed through a JCE Cipher, while XXTEA and SM4
 * are decrypted whole and stored with FileContentWriter. File results are 0 for success and -1 for
 * failure.
 */
package shark;

import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.storage.file.api.IFileDecryptReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public final class FileDecryptReader implements IFileDecryptReader {
    private FileDecryptReader() {
    }

    public static FileDecryptReader getInstance() {
        return InstanceHolder.instance;
    }

    // 以指定密钥读取文件内容并使用指定加密套件解密
    @Override
    public final byte[] readFileWithDecrypt(File file, byte[] key, TMFCipher.AlgorithmType algorithmType) {
        return this.readAndDecrypt(file, key, algorithmType);
    }

    // 以默认密钥读取文件内容并使用指定加密套件解密
    @Override
    public final byte[] readFileWithDecrypt(File file, TMFCipher.AlgorithmType algorithmType) {
        return this.readAndDecrypt(file, TMFCipher.getDefaultKey(algorithmType), algorithmType);
    }

    // 以TMF默认密钥读取文件内容并使用默认加密套件解密
    @Override
    public final byte[] readFileWithDecrypt(File file) {
        return this.readAndDecrypt(file, TMFCipher.getDefaultKey(TMFCipher.getsDefaultAlgorithmType()), TMFCipher.getsDefaultAlgorithmType());
    }

    // read file content and decrypt
    private byte[] readAndDecrypt(File file, byte[] key, TMFCipher.AlgorithmType algorithmType) {
        // If the file cannot be read, readFile returns null, and that null is what
        // TMFCipher.decrypt receives.
        return TMFCipher.decrypt(FileContentReader.getInstance().readFile(file), algorithmType, key);
    }

    // 以指定密钥解密源文件内容并存到目标文件
    @Override
    public final int decryptFile(File src, File dst, byte[] key, TMFCipher.AlgorithmType algorithmType) {
        // A null algorithmType throws NullPointerException from the switch; an enum value not
        // listed here returns -1.
        switch (algorithmType) {
            case AES128:
            case AES192:
            case AES256:
                // All three AES sizes take the same streaming path with the same transformation
                // string, so the case label itself is not passed on.
                return this.decryptToFile(src, dst, key);
            case XXTEA:
            case SM4:
                byte[] content = this.readAndDecrypt(src, key, algorithmType);
                // Passing false overwrites dst rather than appending to it.
                return FileContentWriter.writeBytes(dst, content, false);
            default:
                return -1;
        }
    }

    // 以默认密钥解密源文件内容并存到目标文件
    @Override
    public final int decryptFile(File src, File dst, TMFCipher.AlgorithmType algorithmType) {
        return this.decryptFile(src, dst, TMFCipher.getDefaultKey(algorithmType), algorithmType);
    }

    // 以TMF默认密钥和默认加密套件解密源文件内容并存到目标文件
    @Override
    public final int decryptFile(File src, File dst) {
        return this.decryptFile(src, dst, TMFCipher.getDefaultKey(TMFCipher.getsDefaultAlgorithmType()), TMFCipher.getsDefaultAlgorithmType());
    }

    /*
     * 以指定密钥用AES/ECB流式解密源文件并写入目标文件
     **/
    private int decryptToFile(File src_file, File dst_file, byte[] key) {
        FileOutputStream out = null;
        FileInputStream in = null;
        int res = -1;
        try {
            // A missing source, or a source that is a directory, skips all work and returns -1
            // without creating dst.
            if ((src_file.exists()) && (src_file.isFile())) {
                if (dst_file.getParentFile() != null && !dst_file.getParentFile().exists()) {
                    dst_file.getParentFile().mkdirs();
                }
                dst_file.createNewFile();
                in = new FileInputStream(src_file);
                out = new FileOutputStream(dst_file);

                Cipher cipher = CipherUtil.getCipher(key, Cipher.DECRYPT_MODE, "AES/ECB/PKCS5PADDING");

                CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);

                byte[] buffer = new byte[1024];
                int record_buf = -1;
                while ((record_buf = in.read(buffer)) >= 0) {
                    cipherOutputStream.write(buffer, 0, record_buf);
                }
                // Closing the CipherOutputStream finalizes the cipher, which strips the PKCS5
                // padding from the last block, and also closes out. Without it the final plaintext
                // bytes would never be written.
                cipherOutputStream.close();
                res = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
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
        return res;
    }

    // 读取文件内容后使用自定义解密方式处理
    @Override
    public final byte[] customDecryptFile(File file, IFileDecryptReader.CustomDecryption customDecryption) {
        // The file bytes, or null if reading failed, go straight to the caller's callback, and its
        // result is returned unchanged.
        return customDecryption.decrypt(FileContentReader.readBytes(file));
    }

    /*
     * 单例的内部类
     * */
    static final class InstanceHolder {
        private static FileDecryptReader instance = new FileDecryptReader();
    }
}
