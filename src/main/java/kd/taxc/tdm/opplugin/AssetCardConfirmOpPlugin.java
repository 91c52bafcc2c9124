/*
 * Checks, before policy confirmation, that each asset tax card has its four tax policy fields
 * filled in. A single validator reads the cards again from storage by id and adds one error
 * message for each missing field. A card with several gaps therefore gets several messages in the
 * same pass.
 */
package kd.taxc.tdm.opplugin;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tdm.common.util.StringUtil;

/**
 * 固定资产卡片政策确认校验
 */
public class AssetCardConfirmOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // The checks read the cards loaded from tdm_asset_taxc_card by the ids of the
                // entities in the operation, not the field values carried by those entities.
                DynamicObject[] cards = BusinessDataServiceHelper.load(Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getLong("id")).toArray(), EntityMetadataCache.getDataEntityType("tdm_asset_taxc_card"));
                // Indexes the loaded cards by id so that each entity can find its card. If two
                // cards share an id, the merge function keeps the first one.
                Map<Long, DynamicObject> objectMap = Arrays.stream(cards).collect(Collectors.toMap(k->k.getLong("id"), v->v, (k1,k2)->k1));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject object = dataEntity.getDataEntity();
                    DynamicObject card = objectMap.get(object.getLong("id"));
                    DynamicObject taxassetclass = card.getDynamicObject("taxassetclass");
                    DynamicObject taxdepreciation = card.getDynamicObject("taxdepreciation");
                    // The period count is read as an int, so an unfilled value and an explicit 0
                    // are both caught by the zero check below.
                    int taxamortizationperiods = card.getInt("taxamortizationperiods");
                    String depreciationadjustmethod = card.getString("depreciationadjustmethod");
                    if (taxassetclass == null) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写“税务资产类别”。", "AssetCardConfirmOpPlugin_0", "taxc-tdm-opplugin", new Object[0]));
                    }

                    if (taxdepreciation == null) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写“税务折旧方法”。", "AssetCardConfirmOpPlugin_1", "taxc-tdm-opplugin", new Object[0]));
                    }

                    if (taxamortizationperiods == 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写“税务预计折旧摊销期数”。", "AssetCardConfirmOpPlugin_2", "taxc-tdm-opplugin", new Object[0]));
                    }
                    // A blank string, not just null, counts as unfilled for the adjustment method.
                    if (StringUtil.isBlank(depreciationadjustmethod)){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写“折旧调整方式”。", "AssetCardConfirmOpPlugin_3", "taxc-tdm-opplugin", new Object[0]));
                    }
                }

            }
        });
    }
}
