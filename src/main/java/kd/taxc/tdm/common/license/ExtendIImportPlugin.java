/*
 * Import plug-in base that refuses each row when the tdm app has no license, logging the reason
 * against that row.
 */
package kd.taxc.tdm.common.license;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.license.LicenseServiceHelper;

/**
 * 逐行引入插件基类：引入前校验应用许可
 */
public class ExtendIImportPlugin implements IImportPlugin {
    private static final String APP_ID = "tdm";

    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        if (!LicenseServiceHelper.checkAppLicense(APP_ID)) {
            importlogs.add(new ImportLogger.ImportLog(ResManager.loadKDString("应用未获得许可，无法引入数据。", "ExtendIImportPlugin_0", "taxc-tdm-common")));
            // Returning false refuses this row; the license is checked anew for every row.
            return false;
        }
        return true;
    }
}
