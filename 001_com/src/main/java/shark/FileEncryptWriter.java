/*
 * Encrypts bytes or whole files and writes the ciphertext to a destination file, using a chosen
 * key and algorithm or TMFCipher defaults. Shorter overloads fill in TMFCipher defaults and
 * delegate to the fullest form. In-memory content goes through TMFCipher.encrypt and then
 * FileContentWriter. File-to-file AES is streamed through a JCE Cipher, while XXTEA and SM4 load
 * the whole source first. Every method returns 0 on success or -1 on failure.
 */
package shark;

import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.storage.file.api.IFileEncryptWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public final class FileEncryptWriter implements IFileEncryptWriter {
    private FileEncryptWriter() {
    }

    public static FileEncryptWriter getInstance() {
        return InstanceHolder.instance;
    }

    // 以指定密钥利用指定加密算法加密内容并存在目标文件
    @Override
    public final int write2FileWithEncrypt(File dst, byte[] src, byte[] key, TMFCipher.AlgorithmType algorithmType) {
        return this.encryptAndWrite(dst, src, key, algorithmType);
    }

    // 以指定的加密套件类型，利用默认密钥加密内容并存在目标文件
    @Override
    public final int write2FileWithEncrypt(File dst, byte[] src, TMFCipher.AlgorithmType algorithmType) {
        return this.write2FileWithEncrypt(dst, src, TMFCipher.getDefaultKey(algorithmType), algorithmType);
    }

    // 以TMF默认密钥，利用TMF默认加密套件加密内容并存在目标文件
    @Override
    public final int write2FileWithEncrypt(File dst, byte[] src) {
        return this.write2FileWithEncrypt(dst, src,
                TMFCipher.getDefaultKey(TMFCipher.getsDefaultAlgorithmType()),
                TMFCipher.getsDefaultAlgorithmType());
    }

    // encrypt content and write into file
    private int encryptAndWrite(File file, byte[] content, byte[] key, TMFCipher.AlgorithmType algorithmType) {
        // Whatever TMFCipher.encrypt returns is written as is; a null result makes writeBytes
        // return -1.
        byte[] encrypted = TMFCipher.encrypt(content, algorithmType, key);

        return FileContentWriter.writeBytes(file, encrypted, false);
    }

    // 以指定密钥和指定加密算法加密源文件内容并存到目标文件
    @Override
    public final int encryptFile(File src, File dst, byte[] key, TMFCipher.AlgorithmType algorithmType) {
        // A null algorithmType throws from the switch, and unlisted enum values return -1. The
        // default label comes first, but a switch matches by value, so its position does not
        // matter.
        switch (algorithmType) {
            default:
                return -1;
            case AES128:
            case AES192:
            case AES256:
                return this.encryptToFile(src, dst, key);
            case XXTEA:
            case SM4:
                // If src cannot be read, content is null and is passed on to TMFCipher.encrypt as
                // it is.
                byte[] content = FileContentReader.readBytes(src);
                return this.encryptAndWrite(dst, content, key, algorithmType);
        }
    }

    // 以默认密钥和指定加密算法加密源文件内容并存到目标文件
    @Override
    public final int encryptFile(File src, File dst, TMFCipher.AlgorithmType algorithmType) {
        return this.encryptFile(src, dst, TMFCipher.getDefaultKey(algorithmType), algorithmType);
    }

    // 以默认密钥和默认加密算法加密源文件内容并存到目标文件
    @Override
    public final int encryptFile(File src, File dst) {
        return this.encryptFile(src, dst, TMFCipher.getDefaultKey(TMFCipher.getsDefaultAlgorithmType()), TMFCipher.getsDefaultAlgorithmType());
    }

    /*
     * 以指定密钥用AES/ECB流式加密源文件并写入目标文件
     * */
    private int encryptToFile(File src_file, File dst_file, byte[] key) {
        FileOutputStream out = null;
        FileInputStream in = null;
        int res = -1;
        try {
            // A missing or non-regular source returns -1 without touching dst.
            if ((src_file.exists()) && (src_file.isFile())) {
                if (dst_file.getParentFile() != null && !dst_file.getParentFile().exists()) {
                    dst_file.getParentFile().mkdirs();
                }
                dst_file.createNewFile();
                //定义输入，输出流
                in = new FileInputStream(src_file);
                out = new FileOutputStream(dst_file);

                Cipher cipher = CipherUtil.getCipher(key, Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5PADDING");

                // CipherInputStream encrypts as it reads and emits the padded final block once the
                // source reaches end of stream. With PKCS5 padding, a 20-byte source yields 32
                // bytes of ciphertext.
                CipherInputStream cipherInputStream = new CipherInputStream(in, cipher);
                byte[] buf = new byte[1024];
                while (true) {
                    int record_buf = cipherInputStream.read(buf);
                    if (record_buf == -1)
                        break;
                    out.write(buf, 0, record_buf);
                    out.flush();
                }
                // Closing the cipher stream also closes the underlying input stream.
                cipherInputStream.close();
                res = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }


    // 使用自定义方法加密传入内容并写入文件
    @Override
    public final int customEncryptFile(File file, IFileEncryptWriter.CustomEncryption customEncryption) {
        // The file argument is only the destination. The bytes come entirely from the callback and
        // replace any existing contents.
        return FileContentWriter.writeBytes(file, customEncryption.encrypt(), false);
    }

    /*
     * 单例的内部类
     * */
    static final class InstanceHolder {
        private static FileEncryptWriter instance = new FileEncryptWriter();
    }
}
