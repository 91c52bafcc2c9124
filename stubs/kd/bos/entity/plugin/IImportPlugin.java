// Stand-in for the platform: the interface of row-by-row import plug-ins.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.Map;

public interface IImportPlugin {

    /** Called for each row before it is stored; the row is stored only when this returns true. */
    boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs);
}
