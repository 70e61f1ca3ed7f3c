/*
 * Shows and edits one water-fund account detail, opened with custom params for serial number, org
 * id, period dates and the summary's pkid. On creation it loads the matching detail into a single
 * card entry row and sets totalamount as amount plus adjustamount; editing adjustamount keeps that
 * total in step. The save operation turns the first row into a new detail record and updates the
 * summary through WaterFundHelper. In one transaction it then saves the summary, deletes the old
 * detail for the same period, org and serial number, and saves the new one, and finally it closes
 * the form.
 */
package kd.taxc.totf.formplugin.account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.totf.business.account.WaterFundServiceHelper;
import kd.taxc.totf.business.engine.WaterFundHelper;

public class WaterFundAccountDetailFormPlugin extends AbstractFormPlugin implements SelectRowsEventListener {
    private static final String ENTRYENTITY_CARD = "entryentitycard";
    private static final String SUMMARY_ACCOUNT = "totf_water_fund";
    private static final String SUMMARY_ACCOUNT_DETAIL = "totf_wafund_accunt_detail";

    /**
     * 初始化分录变量
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String serialno = (String)customParams.get("serialno");
        String orgId = (String)customParams.get("orgId");
        String startdate = (String)customParams.get("startdate");
        String enddate = (String)customParams.get("enddate");

        //查询
        DynamicObject accountDetail = WaterFundServiceHelper.queryWaterFundDetails(serialno, orgId, startdate, enddate);
        // With no stored detail the entry stays empty, and a later save skips all writes and only
        // closes the form.
        if(EmptyCheckUtils.isEmpty(accountDetail)) return ;

        // Rows are filled between beginInit and endInit, so these values are loaded as initial
        // data and not handled as user edits in propertyChanged.
        getModel().beginInit();
        int rowIndex = getModel().createNewEntryRow(ENTRYENTITY_CARD);
        getModel().setValue("serialno", accountDetail.getString("taxaccountserialno"), rowIndex);
        getModel().setValue("name",  accountDetail.getString("prepaytype"), rowIndex);
        getModel().setValue("taxorg", accountDetail.getLong("taxorg"), rowIndex);
        getModel().setValue("amount", accountDetail.getBigDecimal("amount"), rowIndex);
        getModel().setValue("adjustamount", accountDetail.getBigDecimal("adjustamount"), rowIndex);
        // The total is derived on load: for example, amount 100 with adjustamount -20 shows 80.
        getModel().setValue("totalamount", accountDetail.getBigDecimal("amount").add(accountDetail.getBigDecimal("adjustamount")), rowIndex);
        getModel().setValue("tzsm", accountDetail.getString("tzsm"), rowIndex);
        getModel().endInit();
        // Refreshes the card entry so the row filled during init appears on screen.
        this.getView().updateView(ENTRYENTITY_CARD);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change in the set is used, and the row to update is taken from it.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        if ("adjustamount".equals(name) ) {
            // Keeps totalamount in step with the edited row. A cleared adjustamount counts as zero.
            BigDecimal adjustamount = changeData.getNewValue() == null ? BigDecimal.ZERO : (BigDecimal)changeData.getNewValue();
            BigDecimal amount = (BigDecimal) getModel().getValue("amount", rowIndex);
            getModel().setValue("totalamount", adjustamount.add(amount), rowIndex);
        }
    }

    /**
     * 确定保存明细，删除原有明细，新增明细，修改对应的汇总明细
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only a Donothing operation keyed save is handled; other operations pass through
        // untouched.
        if (args.getSource() instanceof Donothing) {
            if("save".equals(((Donothing)args.getSource()).getOperateKey())) {
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

                String orgid = (String)customParams.get("orgId");
                String serialno = (String)customParams.get("serialno");
                // The same parsed dates go into the new record and into the delete filter, so the
                // delete matches the period being replaced.
                Object skssqq = DateUtils.stringToDate((String)customParams.get("startdate"));
                Object skssqz = DateUtils.stringToDate((String)customParams.get("enddate"));

                DynamicObjectCollection entryentitycard = getModel().getEntryEntity(ENTRYENTITY_CARD);
                List<DynamicObject> datas = new ArrayList<>();
                if (!CollectionUtils.isEmpty(entryentitycard)) {
                    // Only the first card row is saved; the form holds the one row it loaded.
                    DynamicObject dynamicObject = entryentitycard.get(0);
                    DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(SUMMARY_ACCOUNT_DETAIL));
                    object.set("taxaccountserialno", dynamicObject.getString("serialno"));
                    object.set("prepaytype", dynamicObject.getString("name"));
                    object.set("amount", dynamicObject.getBigDecimal("amount"));
                    object.set("adjustamount", dynamicObject.getBigDecimal("adjustamount"));
                    object.set("totalamount", dynamicObject.getBigDecimal("totalamount"));
                    object.set("tzsm", dynamicObject.getString("tzsm"));
                    // The org id from the params is set on both taxorg and org, and org is the
                    // field deleteDetail filters on.
                    object.set("taxorg", orgid);
                    object.set("org", orgid);
                    object.set("skssqq", skssqq);
                    object.set("skssqz", skssqz);
                    datas.add(object);

                    //修改汇总数据
                    DynamicObject summaryObject = BusinessDataServiceHelper.loadSingle(customParams.get("pkid"), SUMMARY_ACCOUNT);
                    WaterFundHelper.calculateAmounts(summaryObject, dynamicObject.getBigDecimal("totalamount"));

                    //执行事务：①修改汇总数据 ②删除原始明细，新增取到的所有明细
                    try (TXHandle h = TX.required()) {
                        try {
                            SaveServiceHelper.save(new DynamicObject[]{summaryObject});
                            //删除
                            deleteDetail(serialno, orgid, skssqq, skssqz);
                            SaveServiceHelper.save(datas.toArray(new DynamicObject[]{}));
                        } catch (Throwable e) {
                            // Marks the transaction for rollback before rethrowing, so a summary
                            // save or delete that already ran does not stay.
                            h.markRollback();
                            throw new RuntimeException(e);
                        }
                    }
                }

                // Closes the form after the save attempt, including when there was no row to save.
                this.getView().close();
            }
        }
    }

    /**
     * 删除明细数据
     */
    private void deleteDetail(String serialno, String orgId, Object skssqq, Object skssqz) {
        // All four fields must match, and orgId is parsed to Long for the org comparison.
        DeleteServiceHelper.delete(SUMMARY_ACCOUNT_DETAIL, new QFilter[]{
                new QFilter("skssqq", "=", skssqq).and(new QFilter("skssqz", "=", skssqz)).and(new QFilter("org", "=", Long.valueOf(orgId))).and(new QFilter("taxaccountserialno", "=", serialno))
        });
    }
}
