// Stand-in for the host platform: imports rows into an entity through its save operation.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.mvc.form.DataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class BatchImportPlugin {
    private DynamicObjectType type;

    /** Host side: imports the rows into the entity through its registered import plug-in. */
    public static ApiResult importData(String entity, List<JSONObject> rows, ImportLogger logger) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> plugins = type.getPlugins("import");
        BatchImportPlugin plugin = plugins.isEmpty() ? new BatchImportPlugin() : TypesContainer.createInstance(plugins.get(0));
        plugin.type = type;
        List<ImportBillData> rowdatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            rowdatas.add(new ImportBillData(i + 1, rows.get(i)));
        }
        return plugin.save(rowdatas, logger);
    }

    /** Saves each row through the save operation; a row that fails is logged with its messages. */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        int saved = 0;
        for (ImportBillData row : rowdatas) {
            DynamicObject object = new DynamicObject(type);
            // In this stub, only head fields are filled from a row, and entry rows in the imported
            // data are dropped, whereas the platform's import fills entries too.
            for (Map.Entry<String, String> field : type.getFields(null).entrySet()) {
                Object value = row.getData().get(field.getKey());
                if (value instanceof JSONObject) {
                    String entity = field.getValue().substring(field.getValue().indexOf(':') + 1);
                    value = BusinessDataServiceHelper.loadSingle(entity, new QFilter[]{new QFilter("number", "=", ((JSONObject) value).get("number"))});
                }
                if (row.getData().containsKey(field.getKey())) {
                    object.set(field.getKey(), DataModel.convert(field.getValue(), value));
                }
            }
            OperationResult result = OperationServiceHelper.executeOperate("save", type.getName(), new DynamicObject[]{object});
            if (result.isSuccess()) {
                saved++;
            } else {
                logger.log(row.getStartIndex(), String.join("\n", result.getMessages())).fail();
            }
        }
        return ApiResult.success(saved);
    }
}
