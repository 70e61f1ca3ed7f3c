// Stand-in for the host platform: runs a save operation with the entity's operation plug-ins.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationServiceHelper {

    /** Validators first: any error saves nothing; else the save and endOperationTransaction in one transaction. */
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] dataEntities) {
        // operateKey is never read, so this stub always saves, while the platform runs whichever
        // operation the key names.
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String plugin : EntityMetadataCache.getDataEntityType(entity).getPlugins("operation")) {
            plugins.add(TypesContainer.createInstance(plugin));
        }
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(validators));
        OperationResult result = new OperationResult();
        ExtendedDataEntity[] rows = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(rows);
            validator.validate();
            result.getMessages().addAll(validator.getErrors());
        }
        if (!result.isSuccess()) {
            return result;
        }
        try (TXHandle h = TX.required()) {
            try {
                SaveServiceHelper.save(dataEntities);
                plugins.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(dataEntities)));
                // The transaction writes the data as the plug-ins leave it.
                SaveServiceHelper.save(dataEntities);
            } catch (RuntimeException e) {
                h.markRollback();
                throw e;
            }
        }
        return result;
    }
}
