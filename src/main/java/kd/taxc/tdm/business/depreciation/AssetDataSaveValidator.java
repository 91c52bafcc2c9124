/*
 * Refuses a bill whose bound assets break either rule: each asset's accounting org must equal the
 * bill's, and no other bill of the same entity may already bind it. Rows without an asset are
 * skipped, and one asset can raise both errors.
 */
package kd.taxc.tdm.business.depreciation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 税源绑定的资产主数据校验：核算组织一致，且未被同类其他税源绑定
 */
public class AssetDataSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            String entity = bill.getDataEntityType().getName();
            for (DynamicObject row : bill.getDynamicObjectCollection("assetdatas")) {
                DynamicObject asset = row.getDynamicObject("fbasedataid");
                if (asset == null) {
                    continue;
                }
                if (asset.getLong("accountorg") != bill.getLong("accountorg")) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("资产编码“%s”的核算组织与税源的核算组织不一致。", "AssetDataSaveValidator_0", "taxc-tdm-business"), asset.getString("assetcode")));
                }
                // Excluding the bill's own id lets a re-save of an asset it already binds pass.
                // The query runs on the bill's own entity name, so only sources of the same kind
                // are compared.
                QFilter[] filters = {new QFilter("assetdatas.fbasedataid.id", "=", asset.getPkValue()), new QFilter("id", "!=", bill.getPkValue())};
                if (QueryServiceHelper.exists(entity, filters)) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("资产编码“%s”已被其他税源绑定。", "AssetDataSaveValidator_1", "taxc-tdm-business"), asset.getString("assetcode")));
                }
            }
        }
    }
}
