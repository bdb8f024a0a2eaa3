/*
 * Installs an APK by running "adb install -r" on its absolute path as a child process, holding a
 * lock shared by every instance so only one install runs at a time. run is meant to be run on a
 * worker thread, and its outcome is left in the public response field, which a caller should read
 * only after run returns. The context and packageName fields are stored by the constructor, but
 * run never reads them.
 */
package com.dalsaria.myapp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

final class AdbThread implements Runnable {
    public boolean response;
    public Context context;
    public File apkFile;
    public String packageName;
    /**
     * Static, so this lock makes installs wait on each other across all AdbThread objects, not
     * just within one object.
     */
    private static Object lock = new Object();

    public AdbThread(Context context, File apkFile, String packageName) {
        this.context = context;
        this.apkFile = apkFile;
        this.packageName = packageName;
    }

    public void run() {
        synchronized (lock) {
            try {
                // The -r option tells adb to replace an already installed package of the same name
                // while keeping its data.
                String[] command = {"adb", "install", "-r", apkFile.getAbsolutePath()};
                Runtime runtime = Runtime.getRuntime();

                Process process = runtime.exec(command);
                // Set as soon as the process has started. When Config.tcl is true it is never
                // updated after this, so true then only means that adb was launched.
                response = true;
                // TCL版本不等待安装结果
                if (!Config.tcl) {
                    // Waits for the command to exit and keeps whether it exited with 0; stdout then
                    // stderr are joined with no separator and only printed.
                    response = process.waitFor() == 0;
                    BufferedReader successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    BufferedReader errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    StringBuilder successMsg = new StringBuilder();
                    String s;
                    while ((s = successResult.readLine()) != null) {
                        successMsg.append(s);
                    }
                    while ((s = errorResult.readLine()) != null) {
                        successMsg.append(s);
                    }
                    System.out.println(successMsg.toString());
                    process.destroy();
                }
            } catch (Exception e) {

                // A command that cannot be started leaves response false; the error is only logged.
                e.printStackTrace();


            }
        }

    }

    protected void startTimer(Context context, File apkFile, String packageName) {
    }
}
