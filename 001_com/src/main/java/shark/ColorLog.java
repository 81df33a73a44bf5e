/*
 * Appends timestamped log lines to a text file for each day, but only after a config has been set
 * and openXLog has been called; closeXLog stops writing. State changes and writes all take the
 * class lock, so lines from different threads never interleave.
 */
package shark;

import com.tencent.tmf.colorlog.api.ColorLogConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The colour log file writer: while open, each line is appended to
 * {@code <logDir>/<prefix>_yyyyMMdd.xlog} (plain UTF-8 text; no native log library here).
 */
public final class ColorLog {
    /** Today's date (yyyyMMdd) once today's file reached the size limit, else "". */
    static volatile String oversizeDate = "";

    private static ColorLogConfig config;
    /**
     * openXLog with a null config leaves this false, so setConfig must come first.
     */
    private static boolean open;

    static synchronized void setConfig(ColorLogConfig c) {
        config = c;
    }

    public static synchronized void openXLog() {
        open = config != null;
    }

    public static synchronized void closeXLog() {
        open = false;
    }

    static synchronized boolean isOpen() {
        return open;
    }

    static File logFile(ColorLogConfig c, String date) {
        return new File(c.getLogDir(), c.getLogNamePrefix() + "_" + date + ".xlog");
    }

    static synchronized void write(char level, String tag, String msg) {
        if (!open) {
            return;
        }
        Date now = new Date();
        // The file is chosen for each line from the current date, so lines written after midnight
        // go into the next day's file.
        File file = logFile(config, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
        // The directory is recreated if it is missing; a failure to create it shows up as an
        // IOException when the file is opened, which is only printed.
        file.getParentFile().mkdirs();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag
            + ": " + msg + "\n";
        FileOutputStream out = null;
        try {
            // Opens in append mode and closes after every line, so no file handle stays open
            // between writes.
            out = new FileOutputStream(file, true);
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
