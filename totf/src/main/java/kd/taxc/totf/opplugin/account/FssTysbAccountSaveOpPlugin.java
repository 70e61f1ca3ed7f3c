/*
 * Registers a save validator that checks each construction fee record against its organisation's
 * other tax and fee card. For each entity it first confirms the collection item is the fixed
 * construction fee item, then loads the organisation's card rows through the tax main helper. It
 * narrows those rows by item, then by sub-item (or by rows with a zero sub-item when none is
 * chosen), then by effective dates covering the record's period. The first surviving row's tax
 * period is passed with the start and end dates to the date range check. The validator only adds
 * messages and sets no field on the entity.
 */
package kd.taxc.totf.opplugin.account;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Save-time checks for construction administrative fee records, validated against the
 * organisation's other tax and fee card rows.
 */
public class FssTysbAccountSaveOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * Adds one anonymous validator, and all of the save checks for this record type run inside it.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 保存校验
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    // Any failure is fatal and ends the checks for that entity.
                    DynamicObject zspm = (DynamicObject) dataEntity.getValue("zspm");
                    String zspmId = zspm.getString("id");
                    // The constant is turned into a string because the id is read with getString,
                    // and calling equals on the constant side makes a null id fail with the item
                    // message.
                    if (!String.valueOf(ZspmConstant.ID_CZLJCLF_ZPSM).equals(zspmId)) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("此征收项目不是建设行政事业性收费收入。", "FssTysbAccountSaveOpPlugin_0", "taxc-totf"));
                        continue;
                    }
                    // The dates are read here but only used in the effective-date filters and the
                    // final period check.
                    Date startdate = (Date) dataEntity.getValue("startdate");
                    Date enddate = (Date) dataEntity.getValue("enddate");
                    DynamicObject org = (DynamicObject) dataEntity.getValue("org");
                    // Only one organisation id is queried, so only the first returned record is
                    // used.
                    TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainQtsfByOrgId(Collections.singletonList(org.getLong("id")));
                    // A failed helper call and an empty result list get the same message as a card
                    // without the item, so this message alone does not say which step failed.
                    if (!result.isSuccess() || EmptyCheckUtils.isEmpty(result.getData())) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("符合条件的征收品目不存在。", "FssTysbAccountSaveOpPlugin_1", "taxc-totf"));
                        continue;
                    }
                    DynamicObject taxMain = result.getData().get(0);
                    DynamicObjectCollection qtsfentity = taxMain.getDynamicObjectCollection("qtsfentity");
                    // This list is only tested for emptiness; the later filters repeat the item
                    // match instead of reusing it.
                    List<DynamicObject> zspmCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id"))).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(zspmCollect)) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("符合条件的征收品目不存在。", "FssTysbAccountSaveOpPlugin_1", "taxc-totf"));
                        continue;
                    }
                    // With a sub-item chosen, card rows must match both the item and the sub-item.
                    // Without one, only rows whose sub-item id is 0 count.
                    DynamicObject zszm = (DynamicObject) dataEntity.getValue("zszm");
                    if (null != zszm) {
                        String zszmId = zszm.getString("id");
                        // Both sub-item ids are compared as strings, so a row matches only when
                        // its "collectitem.id" text equals the chosen sub-item's id text.
                        List<DynamicObject> zszmCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id"))).filter(s -> zszmId.equals(s.getString("collectitem.id"))).collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(zszmCollect)) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("征收子目不存在于其他税费卡片。", "FssTysbAccountSaveOpPlugin_2", "taxc-totf"));
                            continue;
                        }
                        // "startdate" and "enddate" are compared without a null check, so both are
                        // required once a matching row is evaluated.
                        List<DynamicObject> dateCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id")))
                                .filter(s -> zszmId.equals(s.getString("collectitem.id")))
                                .filter(s -> startdate.compareTo(s.getDate("effectivestart")) >= 0)
                                .filter(s -> s.getDate("effectiveend") == null || enddate.compareTo(s.getDate("effectiveend")) <= 0)
                                .collect(Collectors.toList());
                        // An empty list means no row for this item and sub-item has an effective
                        // window holding the record: startdate must be on or after
                        // "effectivestart", and enddate on or before "effectiveend" unless that
                        // end is empty.
                        if (CollectionUtils.isEmpty(dateCollect)) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("此税（费）款所属期不符合要求。", "FssTysbAccountSaveOpPlugin_3", "taxc-totf"));
                        } else {
                            // Only the first matching row's "taxperiod" decides the period check,
                            // and nothing is written back to the entity.
                            if (!DateUtils.validDateRange(dateCollect.get(0).getString("taxperiod"), startdate, enddate)) {
                                // Reaching here means a covering card row exists, but its tax
                                // period does not fit the record's start and end dates.
                                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("征收品目的费款所属期不符合缴纳期限的要求。", "FssTysbAccountSaveOpPlugin_4", "taxc-totf"));
                            }
                        }
                    } else {
                        // Here the sub-item id is read with getLong and compared with 0L. A card
                        // that lists this item only under specific sub-items fails with the
                        // sub-item message.
                        List<DynamicObject> zszmCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id"))).filter(s -> s.getLong("collectitem.id") == 0L).collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(zszmCollect)) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("征收子目不存在于其他税费卡片。", "FssTysbAccountSaveOpPlugin_2", "taxc-totf"));
                            continue;
                        }
                        // Same effective-date window as the sub-item branch, applied only to the
                        // rows whose sub-item id is zero.
                        List<DynamicObject> dateCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id")))
                                .filter(s -> s.getLong("collectitem.id") == 0L)
                                .filter(s -> startdate.compareTo(s.getDate("effectivestart")) >= 0)
                                .filter(s -> s.getDate("effectiveend") == null || enddate.compareTo(s.getDate("effectiveend")) <= 0)
                                .collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(dateCollect)) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("此税（费）款所属期不符合要求。", "FssTysbAccountSaveOpPlugin_3", "taxc-totf"));
                        } else {
                            // As in the other branch, only the first row's "taxperiod" is checked.
                            // When it fits, the entity passes with no message.
                            if (!DateUtils.validDateRange(dateCollect.get(0).getString("taxperiod"), startdate, enddate)) {
                                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("征收品目的费款所属期不符合缴纳期限的要求。", "FssTysbAccountSaveOpPlugin_4", "taxc-totf"));
                            }
                        }
                    }
                }
            }
        });
    }

}
