/*
 * Checks employment-fund records before they are saved, then fills in the amounts derived from
 * their figures. A validator checks each entity in a fixed order: the organisation (existence,
 * user permission, tax-main status), the tax office, the collection item, then the matching row in
 * the organisation's other-fee entries. It stops at the first failure with one message, and on
 * success it copies the row's tax period into payperiod. At the end of the save transaction,
 * endOperationTransaction derives average salary, payable amount, deduction type, deduction amount
 * and the remaining amount from headcounts, salary, ratio and bqyjse.
 */
package kd.taxc.totf.opplugin.account;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class EmploymentFundSaveOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * Deduction-type ids written to taxdeduction. JM_ID2 marks employers with 30 staff or fewer.
     * JM_ID1 marks larger employers whose rounded disabled share is below ratio.
     */
    private static final Long JM_ID1 = 1660876890359052288L;
    private static final Long JM_ID2 = 1660876893370563584L;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Checks run in order, and each failure adds one message and moves to the next entity, so
        // later checks may assume the earlier ones passed.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 保存校验
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    DynamicObject org = dynamicObject.getDynamicObject("org");
                    // An entity without an organisation gets the organisation message.
                    boolean orgExist = org != null && QueryServiceHelper.exists("tctb_tax_main", new QFilter[]{new QFilter("number", "=", org.get("number"))});
                    // Short-circuiting skips the permission lookup when the organisation is
                    // absent, so org is non-null whenever getLong is reached.
                    Boolean permission = orgExist && PermissionUtils.getPermByUserIdOrg(org.getLong("id"), RequestContext.get().getCurrUserId(), "totf", "totf_employment_fund", "47150e89000000ac");
                    // The tax-main status is queried only after existence and permission have both
                    // passed, because of the short-circuit.
                    if (!orgExist || !permission || !(TaxcMainDataServiceHelper.isTaxcMainByOrgNum(org.getString("number")).isSuccess())) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用", "EmploymentFundSaveOpPlugin_0", "taxc-totf"));
                        continue;
                    }
                    // The tax office is optional; it is looked up only when one is entered.
                    DynamicObject taxoffice = dynamicObject.getDynamicObject("taxoffice");
                    if (taxoffice != null) {
                        boolean taxofficeExist =  QueryServiceHelper.exists("bastax_taxorgan", new QFilter[]{new QFilter("number", "=", taxoffice.get("number"))});
                        if (!taxofficeExist) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("税务机关不存在与税务基础服务-税务机关资料里，请检查录入的税务机关编码", "EmploymentFundSaveOpPlugin_1", "taxc-totf"));
                            continue;
                        }
                    }
                    Date startdate = (Date) dynamicObject.get("startdate");
                    Date enddate = (Date) dynamicObject.get("enddate");
                    DynamicObject zspm = dynamicObject.getDynamicObject("zspm");
                    String zspmId = zspm == null ? null : zspm.getString("id");
                    // The collection item id is read as a string, so the constant is compared as a
                    // string too. A missing item gets the item message.
                    if (!String.valueOf(ZspmConstant.ID_CJRJYBZJ_ZPSM).equals(zspmId)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("征收品目不是残疾人就业保障金的征收品目", "EmploymentFundSaveOpPlugin_2", "taxc-totf"));
                        continue;
                    }
                    // Reaching here guarantees org is non-null and zspmId equals the expected item
                    // id, so the lambdas below can call zspmId.equals safely.
                    QFilter orgFilter = new QFilter("orgid", "=", org.getLong("id"));
                    // If no tax-main record matches orgid, the other-fee checks are skipped and
                    // the entity passes validation.
                    DynamicObject taxMain = BusinessDataServiceHelper.loadSingleFromCache("tctb_tax_main", new QFilter[]{orgFilter});
                    if (taxMain != null) {
                        DynamicObjectCollection qtsfentity = taxMain.getDynamicObjectCollection("qtsfentity");
                        // This first filter only proves that the item has at least one other-fee
                        // row, whatever that row's dates are.
                        List<DynamicObject> zspmCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id")))
                                .collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(zspmCollect)) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("”残疾人就业保障金“不存在于”其他税费卡“片，请进入该税务组织的”其他税费“卡片进行维护。",
                                    "EmploymentFundSaveOpPlugin_3", "taxc-totf"));
                            continue;
                        }
                        // Without both dates there is no range to compare, so the entity passes
                        // without a payperiod being set.
                        if (startdate == null || enddate == null) {continue;}
                        // Keeps rows whose effective range covers the whole period, with an empty
                        // effectiveend treated as open-ended. For example, a row effective from
                        // January with no end covers a March–June period.
                        List<DynamicObject> dateCollect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id")))
                                .filter(s -> startdate.compareTo(s.getDate("effectivestart")) >= 0)
                                .filter(s -> s.getDate("effectiveend") == null || enddate.compareTo(s.getDate("effectiveend")) <= 0)
                                .collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(dateCollect)) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("【税（费）款所属期起】【税（费）款所属期止】的范围不符合要求，此范围必须被包含与其他税费卡片该征收品目的有效期起止范围内", "EmploymentFundSaveOpPlugin_4", "taxc-totf"));
                        } else {
                            // Only the first covering row is used; its taxperiod must accept the
                            // start and end dates under DateUtils.validDateRange.
                            if (!DateUtils.validDateRange(dateCollect.get(0).getString("taxperiod"), startdate, enddate)) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("税（费）款所属期起止范围不符合缴纳期限，请检查其他税费卡片该组织残疾人就业保障金的缴纳期限",
                                        "EmploymentFundSaveOpPlugin_5", "taxc-totf"));
                            } else {
                                // The row's tax period is stored on the entity so the saved record
                                // carries the payment period it was validated against.
                                dynamicObject.set("payperiod", dateCollect.get(0).getString("taxperiod"));
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dynamicObject : dataEntities) {
            // The headcounts are unboxed directly and then wrapped as BigDecimal for the money
            // arithmetic below.
            int staffnumber = (int) dynamicObject.get("staffnumber");
            int disablednumber = (int) dynamicObject.get("disablednumber");
            BigDecimal staffnumbers = new BigDecimal(staffnumber);
            BigDecimal disablednumbers = new BigDecimal(disablednumber);
            BigDecimal salary = (BigDecimal) dynamicObject.get("salary");
            BigDecimal ratio = (BigDecimal) dynamicObject.get("ratio");
            BigDecimal averagesalary = (BigDecimal) dynamicObject.get("averagesalary");
            // With no staff the stored averagesalary is kept, which also avoids dividing by zero.
            if (staffnumber > 0) {
                // For example, a salary of 1000000 over 200 staff gives 5000.00, rounded half-up
                // to two places.
                averagesalary = salary.divide(staffnumbers, 2, BigDecimal.ROUND_HALF_UP);
                dynamicObject.set("averagesalary", averagesalary);
            }
            // Payable equals (staff × ratio − disabled) × average salary. For example, (200 ×
            // 0.015 − 1) × 5000 = 10000.
            BigDecimal bqynse = staffnumbers.multiply(ratio).subtract(disablednumbers).multiply(averagesalary);
            // Employing more disabled staff than required would make the amount negative, so it is
            // floored at zero.
            if (bqynse.compareTo(BigDecimal.ZERO) < 0) {
                bqynse = BigDecimal.ZERO;
            }
            dynamicObject.set("bqynse", bqynse);
            // Small employers get JM_ID2, and the disabled share is never divided in this branch,
            // so zero staff cannot cause division by zero.
            if (staffnumber <= 30) {
                dynamicObject.set("taxdeduction", JM_ID2);
            } else {
                if (disablednumber > 0) {
                    // The staff > 30 test always holds inside this branch. The share is
                    // disabled/staff rounded half-up to two places, so 1/200 = 0.005 becomes 0.01:
                    // that is at least 0.01 and below a ratio of 0.015, so the employer gets
                    // JM_ID1. 3/200 becomes 0.02, which is not below 0.015, so no deduction type
                    // is set.
                    if ((staffnumbers.compareTo(new BigDecimal("30")) > 0 && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP)
                            .compareTo(new BigDecimal("0.01")) >= 0
                            && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(ratio) < 0)
                            || disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) < 0) {
                        dynamicObject.set("taxdeduction", JM_ID1);
                    } else {
                        dynamicObject.set("taxdeduction", null);
                    }
                } else {
                    dynamicObject.set("taxdeduction", null);
                }
            }
            // 税收减免计算
            Long taxdeduction = (Long) dynamicObject.get("taxdeduction");
            // The same rounded share decides the rate: JM_ID1 with a share from 0.01 up to ratio
            // deducts half, and a share below 0.01 deducts 90%.
            if (taxdeduction != null) {
                if (taxdeduction.equals(JM_ID1)) {
                    if (disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) >= 0
                            && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(ratio) < 0) {
                        // Continuing the 1/200 example: 10000 × 0.5 = 5000.
                        dynamicObject.set("deductionamount", bqynse.multiply(new BigDecimal("0.5")));
                    } else if (disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) < 0) {
                        dynamicObject.set("deductionamount", bqynse.multiply(new BigDecimal("0.9")));
                    }
                } else if (staffnumber <= 30 && taxdeduction.equals(JM_ID2)) {
                    // Small employers have the full payable amount deducted.
                    dynamicObject.set("deductionamount", bqynse);
                }
            } else {
                // When no deduction applies, nothing is deducted.
                dynamicObject.set("deductionamount", BigDecimal.ZERO);
            }

            // The remaining amount is payable minus deduction minus bqyjse. For example, 10000 −
            // 5000 − 2000 = 3000.
            dynamicObject.set("bqybtse", bqynse.subtract(dynamicObject.getBigDecimal("deductionamount")).subtract(dynamicObject.getBigDecimal("bqyjse")));
        }

    }

}
