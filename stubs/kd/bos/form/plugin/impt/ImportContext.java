// Stand-in for the platform: the context of an import, with its entity and option.
package kd.bos.form.plugin.impt;

import java.util.Map;

public class ImportContext {
    private final String entityName;
    private final Map<String, Object> option;

    public ImportContext(String entityName, Map<String, Object> option) {
        this.entityName = entityName;
        this.option = option;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
