package stubserver.gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Captcha picture for the gateway stand-in: the digits of the code drawn from a 5x7 dot font,
 * scaled 4x, dark on a light background, as a grey-scale PNG in Base64.
 */
final class CaptchaImage {
    /** Rows of each digit 0-9, 5 bits a row (bit 4 = left). */
    private static final int[][] FONT = {
        {0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E}, {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
        {0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F}, {0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E},
        {0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02}, {0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E},
        {0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E}, {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
        {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E}, {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C}};
    private static final int SCALE = 4;

    private CaptchaImage() {
    }

    static String pngBase64(String digits) {
        int width = (digits.length() * 6 + 1) * SCALE;
        int height = 9 * SCALE;
        byte[] pixels = new byte[width * height];
        java.util.Arrays.fill(pixels, (byte) 0xEE);
        for (int d = 0; d < digits.length(); d++) {
            int[] glyph = FONT[digits.charAt(d) - '0'];
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) == 0) {
                        continue;
                    }
                    for (int y = 0; y < SCALE; y++) {
                        for (int x = 0; x < SCALE; x++) {
                            int px = (1 + d * 6 + col) * SCALE + x;
                            int py = (1 + row) * SCALE + y;
                            pixels[py * width + px] = (byte) 0x22;
                        }
                    }
                }
            }
        }
        return java.util.Base64.getEncoder().encodeToString(png(width, height, pixels));
    }

    private static byte[] png(int width, int height, byte[] grey) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                z.write(0);
                z.write(grey, y * width, width);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 0, 0, 0, 0});
            chunk(data, "IHDR", ihdr.toByteArray());
            chunk(data, "IDAT", raw.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
