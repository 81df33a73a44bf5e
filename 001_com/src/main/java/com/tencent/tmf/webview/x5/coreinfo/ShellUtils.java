/*
 * Starts the command in a shell process, reads all of its standard output and then its error
 * output as UTF-8 text, and waits for the exit code.
 */
package com.tencent.tmf.webview.x5.coreinfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs a shell command ("sh -c", or "su -c" as root) and reports its exit code and output.
 */
public class ShellUtils {

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        // Stays -1 when the process cannot start or when reading or waiting throws; errorMsg then
        // holds the exception text instead of the process's error output.
        commandResult.result = -1;
        try {
            Process process = new ProcessBuilder(isRoot ? "su" : "sh", "-c", command).start();
            commandResult.successMsg = read(process.getInputStream());
            commandResult.errorMsg = read(process.getErrorStream());
            commandResult.result = process.waitFor();
        } catch (Exception e) {
            commandResult.errorMsg = e.toString();
        }
        return commandResult;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the stream in chunks of up to 4096 bytes until read reports the end of the
        // stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
