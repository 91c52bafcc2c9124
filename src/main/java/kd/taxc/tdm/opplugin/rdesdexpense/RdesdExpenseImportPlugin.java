/*
 * Forces this import to always run in batch mode.
 */
package kd.taxc.tdm.opplugin.rdesdexpense;

import kd.bos.form.plugin.impt.BatchImportPlugin;

public class RdesdExpenseImportPlugin extends BatchImportPlugin {

    protected boolean isForceBatch() {
        return true;
    }
}
