/*
 * Handles the four operations that tag asset-list records (tdm_asset_data) with a tax-source type:
 * property, land, vehicle or vessel, keyed by the operation keys in SOURCEBTN_MAP.
 * onPreparePropertys requests the asset code, source type and status fields that the validator
 * reads. The validator rejects a record already tagged with the same type, or tagged with a
 * different type whose source status is "1". Inside the transaction, the records are reloaded and
 * the tax-source records of the matching type that reference them are queried. Each asset then
 * gets the operation key as its type, with status "1" if such a reference exists and "0"
 * otherwise, and the saved asset codes are reported in the operation's message.
 */
package kd.taxc.tdm.opplugin.assetlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tdm.common.enums.TaxSourceEnum;

public class AssetListSourceOp extends AbstractOperationServicePlugIn {

    private static final String ASSET_LIST_DATA = "tdm_asset_data";
    /**
     * Maps each handled operation key to its localized label; the key set also decides whether the
     * validator and the transaction step act at all.
     */
    private final Map<String, String> SOURCEBTN_MAP = new HashMap<String, String>(){
        {
            put("fcssource", ResManager.loadKDString("房产税源", "AssetListSourceOp_0", "taxc-tdm-opplugin", new Object[0]));
            put("tdssource", ResManager.loadKDString("土地税源", "AssetListSourceOp_1", "taxc-tdm-opplugin", new Object[0]));
            put("carsource", ResManager.loadKDString("车辆税源", "AssetListSourceOp_2", "taxc-tdm-opplugin", new Object[0]));
            put("shipsource", ResManager.loadKDString("船舶税源", "AssetListSourceOp_3", "taxc-tdm-opplugin", new Object[0]));
        }
    };
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Requested so the validator can read these values from the operation's data entities.
        e.getFieldKeys().add("assetcode");
        e.getFieldKeys().add("sourcetype");
        e.getFieldKeys().add("sourcestatus");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // Any other operation on this entity skips this validation.
                if (!SOURCEBTN_MAP.containsKey(getOperateKey())){
                    return;
                }
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    String assetcode = dataEntity.getDataEntity().getString("assetcode");
                    String sourcetype = dataEntity.getDataEntity().getString("sourcetype");
                    String sourcestatus = dataEntity.getDataEntity().getString("sourcestatus");
                    // A record bound to a different type with status "1" must be unbound first;
                    // with any other status, switching to a new type raises no error.
                    if (StringUtils.isNotBlank(sourcetype) && !sourcetype.equals(getOperateKey()) && "1".equals(sourcestatus)){
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("操作失败。资产编码“%1$s”的税源“%2$s”已生成，请先解除资产绑定后重新标识税源。", "AssetListSourceOp_4", "taxc-tdm-opplugin", new Object[0]), assetcode, TaxSourceEnum.getNameBySourceName(sourcetype)));
                    } else if (StringUtils.isNotBlank(sourcetype) && sourcetype.equals(getOperateKey())) {
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("资产编码“%1$s”的“税源标识”已为“%2$s”，无需重复操作。", "AssetListSourceOp_5", "taxc-tdm-opplugin", new Object[0]), assetcode, SOURCEBTN_MAP.get(getOperateKey())));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        if (SOURCEBTN_MAP.containsKey(operateKey)){
            DynamicObject[] dataEntities = args.getDataEntities();
            // Primary keys of the selected records, used both to reload them and to find tax
            // sources that reference them.
            List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            // Reloads the records with just the fields this step reads and writes, and these
            // copies are what gets changed and saved.
            DynamicObject[] datas = BusinessDataServiceHelper.load(ASSET_LIST_DATA, "id,assetcode,sourcetype,sourcestatus",
                    new QFilter[]{new QFilter("id", "in", pkIds)});
            // TaxSourceEnum turns the operation key into the name of the tax-source entity to
            // search.
            String metadataName = TaxSourceEnum.getMetadataNameBySourceName(operateKey);
            DynamicObject[] sources = BusinessDataServiceHelper.load(metadataName, "id,assetdatas",
                    new QFilter[]{new QFilter("assetdatas.fbasedataid.id", "in", pkIds)});
            // assets already bound to a tax source of this type
            List<Long> ids = new ArrayList<>();
            for (DynamicObject source : sources) {
                DynamicObjectCollection assetdatas = source.getDynamicObjectCollection("assetdatas");
                if (assetdatas != null){
                    // Ids of referenced asset records; an asset listed by several sources appears
                    // more than once, which does not affect the contains check below.
                    List<Long> assetdataIds = assetdatas.stream().map(s -> s.getLong("fbasedataid.id")).collect(Collectors.toList());
                    ids.addAll(assetdataIds);
                }
            }
            // Returning here leaves the operation's message unset and saves nothing.
            if (datas == null){
                return;
            }
            for (DynamicObject data : datas) {
                data.set("sourcetype", operateKey);
                // Example: for selected assets A and B, if one source of this type lists A in
                // assetdatas, A gets status "1" and B gets "0".
                if (ids.contains(data.getLong("id"))) {
                    data.set("sourcestatus", "1");
                } else {
                    data.set("sourcestatus", "0");
                }
            }
            // All reloaded records are saved in one call during the operation's transaction.
            SaveServiceHelper.save(datas);
            List<String> numberList = Arrays.stream(datas).map(s -> s.getString("assetcode")).collect(Collectors.toList());
            // Asset codes are joined with the Chinese enumeration comma for the success message.
            String numbers = String.join("、", numberList);
            this.getOperationResult().setMessage(String.format(ResManager.loadKDString("操作成功，资产编码“%1$s”已更改“税源标识”为“%2$s”。", "AssetListSourceOp_6", "taxc-tdm-opplugin", new Object[0]), numbers, SOURCEBTN_MAP.get(operateKey)));
        }
    }
}
