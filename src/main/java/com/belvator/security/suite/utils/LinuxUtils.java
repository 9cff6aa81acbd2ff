package com.belvator.security.suite.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads CPU times from /proc: the first line of /proc/stat for the whole system and
 * /proc/PID/stat for one process.
 */
public class LinuxUtils {

    public String readSystemStat() throws IOException {
        return readFirstLine("/proc/stat");
    }

    public String readProcessStat(int pid) throws IOException {
        return readFirstLine("/proc/" + pid + "/stat");
    }

    /**
     * The share of the interval the system was busy, from two "cpu" lines of /proc/stat.
     */
    public float getSystemCpuUsage(String start, String end) {
        String[] before = start.split("\\s+");
        String[] after = end.split("\\s+");
        long total = getSystemUptime(after) - getSystemUptime(before);
        long idle = Long.parseLong(after[4]) - Long.parseLong(before[4]);
        return total > 0 ? (float) (total - idle) / total : 0;
    }

    /**
     * The sum of the time fields of a split "cpu" line of /proc/stat, in clock ticks.
     */
    public long getSystemUptime(String[] tokens) {
        long sum = 0;
        for (int i = 1; i < tokens.length; i++) {
            if (!tokens[i].isEmpty()) {
                sum += Long.parseLong(tokens[i]);
            }
        }
        return sum;
    }

    /**
     * The process's user and system ticks between the two samples, as a share of the system ticks
     * that passed.
     */
    public float getProcessCpuUsage(String start, String end, long uptime) {
        return uptime > 0 ? (float) (processTime(end) - processTime(start)) / uptime : 0;
    }

    private long processTime(String stat) {
        // Fields after the command name, which ends with ')': state is field 3, utime 14, stime 15.
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    private String readFirstLine(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return file.readLine();
        }
    }
}
