// Stand-in for the platform: plays its part for one run file, running one plug-in on it and printing the outcome.
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Run file: {"user": id, "store": {entity: [rows]}, "plugin": class name, "entity": name,
 * "operation": key (operation plug-ins) or "option": {..} (imports), "data": [bills or rows]}.
 * A bill given as a number is the stored bill of that id.
 */
public class Host {

    public static void main(String[] args) throws Exception {
        System.out.print(run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
    }

    /** Runs the run file's text and returns what Host prints. */
    public static String run(String text) throws Exception {
        JSONObject file = JSON.parseObject(text, Feature.OrderedField);
        Store.reset(file.getLongValue("user"));
        JSONObject store = file.getJSONObject("store");
        if (store != null) {
            store.forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> Store.put(Json.toObject(entity, (JSONObject) row))));
        }
        Object plugin = Class.forName(file.getString("plugin")).getDeclaredConstructor().newInstance();
        String entity = file.getString("entity");
        JSONArray data = file.getJSONArray("data");
        JSONObject option = file.containsKey("option") ? file.getJSONObject("option") : new JSONObject();
        StringBuilder out = new StringBuilder();
        if (plugin instanceof AbstractOperationServicePlugIn) {
            operate((AbstractOperationServicePlugIn) plugin, entity, file.getString("operation"), data, out);
        } else if (plugin instanceof BatchImportPlugin) {
            importBatch((BatchImportPlugin) plugin, entity, option, data, out);
        } else {
            importRows((IImportPlugin) plugin, entity, option, data, out);
        }
        out.append("store:\n");
        Store.entities().forEach((name, rows) -> out.append(name).append(": ").append(JSON.toJSONString(Json.toJson(rows))).append('\n'));
        return out.toString();
    }

    private static void operate(AbstractOperationServicePlugIn plugin, String entity, String operation, JSONArray data, StringBuilder out) {
        plugin.setBillEntityType(EntityMetadataCache.getDataEntityType(entity));
        // The field keys a plug-in adds here are dropped in this stub, and each bill below carries
        // every value from the run file or the store. This is unlike the platform, which loads
        // only the prepared fields of the bills.
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        ExtendedDataEntity[] bills = new ExtendedDataEntity[data.size()];
        for (int i = 0; i < bills.length; i++) {
            Object bill = data.get(i);
            bills[i] = new ExtendedDataEntity(bill instanceof Number
                    ? BusinessDataServiceHelper.loadSingle(entity, "id", new QFilter("id", "=", bill).toArray())
                    : Json.toObject(entity, (JSONObject) bill));
        }
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(bills);
            validator.setOperateKey(operation);
            validator.validate();
        }
        List<DynamicObject> left = new ArrayList<>();
        for (int i = 0; i < bills.length; i++) {
            for (String error : bills[i].getErrors()) {
                out.append("bill ").append(i + 1).append(" (id ").append(bills[i].getBillPkId()).append("): ").append(error).append('\n');
            }
            if (bills[i].getErrors().isEmpty()) {
                left.add(bills[i].getDataEntity());
            }
        }
        DynamicObject[] entities = left.toArray(new DynamicObject[0]);
        if (entities.length > 0) {
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operation, entities));
            if ("save".equals(operation)) {
                SaveServiceHelper.save(entities);
            } else if ("delete".equals(operation)) {
                List<Object> ids = left.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
                DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray());
            }
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operation, entities));
        }
        out.append(operation).append(": ").append(entities.length).append(" of ").append(bills.length).append(" bills passed\n");
        if (plugin.getOperationResult().getMessage() != null) {
            out.append("message: ").append(plugin.getOperationResult().getMessage()).append('\n');
        }
    }

    private static void importBatch(BatchImportPlugin plugin, String entity, JSONObject option, JSONArray data, StringBuilder out) {
        plugin.setContext(new ImportContext(entity, option));
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            rows.add(new ImportBillData(i + 1, data.getJSONObject(i)));
        }
        ImportLogger logger = new ImportLogger();
        out.append(plugin.importData(rows, logger) ? "import in batches\n" : "import one row at a time\n");
        logger.getLogs().forEach((index, messages) -> messages.forEach(message -> out.append("row ").append(index).append(": ").append(message).append('\n')));
        out.append("failed rows: ").append(logger.getFailed()).append('\n');
    }

    private static void importRows(IImportPlugin plugin, String entity, JSONObject option, JSONArray data, StringBuilder out) {
        for (int i = 0; i < data.size(); i++) {
            JSONObject row = data.getJSONObject(i);
            List<ImportLogger.ImportLog> logs = new ArrayList<>();
            if (plugin.beforeImportData(row, option, logs) && logs.isEmpty()) {
                Store.put(Json.toObject(entity, row));
                out.append("row ").append(i + 1).append(": imported\n");
            } else {
                out.append("row ").append(i + 1).append(" refused: ").append(logs).append('\n');
                out.append("row ").append(i + 1).append(" data: ").append(row.toJSONString()).append('\n');
            }
        }
    }
}
