// Stand-in for the host platform: the log of an import; keeps each failed row and its message.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {
    private final Map<Integer, String> failed = new LinkedHashMap<>();
    private Integer rowIndex;
    private String message;

    public ImportLogger log(Integer rowIndex, String message) {
        this.rowIndex = rowIndex;
        this.message = message;
        return this;
    }

    public ImportLogger fail() {
        failed.put(rowIndex, message);
        return this;
    }

    public Map<Integer, String> getFailed() {
        return failed;
    }
}
