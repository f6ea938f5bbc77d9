/*
 * Returns memory sizes by scanning /proc/meminfo for a named entry.
 */
package com.miroro.oasis.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfo {


    public static long getTotalMemory() {
        return getMemInfo("MemTotal");
    }

    // Reads the named entry from /proc/meminfo (in kB) and returns it in bytes
    public static long getMemInfo(String key) {
        FileReader fr;
        try {
            fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 4096);
            String line;
            do {
                line = br.readLine();
            } while (line != null && !line.contains(key));
            br.close();
            // E.g. "MemTotal:  3915456 kB" splits on whitespace into the name, 3915456 and kB,
            // giving 3915456 × 1024 bytes.
            return Long.valueOf(line.split("\\s+")[1]) * 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 signals that the file could not be opened or read.
        return 0;
    }
}
