// Stand-in for the platform: the log of an import, by row.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private final Map<Integer, List<String>> logs = new TreeMap<>();
    private int failed;

    /** Records a message for the row; with fail(), before or after it, the row counts as failed. */
    public ImportLogger log(int index, String message) {
        logs.computeIfAbsent(index, row -> new ArrayList<>()).add(message);
        return this;
    }

    public ImportLogger fail() {
        failed++;
        return this;
    }

    public Map<Integer, List<String>> getLogs() {
        return logs;
    }

    public int getFailed() {
        return failed;
    }

    /** One log line of a row-by-row import. */
    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
