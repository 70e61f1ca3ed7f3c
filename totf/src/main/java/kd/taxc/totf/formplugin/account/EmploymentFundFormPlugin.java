/*
 * Backs the form for an employment-fund record on disabled staff, steering which tax deduction may
 * be chosen and what it is worth. When a record is created it drops an org that is not a tax main;
 * otherwise it fills the org's first tax office and the current month's start and end dates. The
 * deduction picker and propertyChanged apply the same bands on staff count and the disabled share.
 * The picker filters the list to one deduction number, while propertyChanged assigns the matching
 * record and then recomputes deductionamount from bqynse. Both read the counts and the ratio fresh
 * from the model on every event.
 */
package kd.taxc.totf.formplugin.account;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.totf.common.utils.WhsyjsfUtils;

public class EmploymentFundFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Record ids that go with the two deduction numbers: JM_ID1 is assigned in the band where the
     * picker offers 35013601, and JM_ID2 in the 30-or-fewer band where it offers 35049901.
     */
    private static final Long JM_ID1 = 1660876890359052288L;
    private static final Long JM_ID2 = 1660876893370563584L;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hooks this plugin into the taxdeduction field so beforeF7Select can narrow the list
        // before it opens.
        BasedataEdit bill = (BasedataEdit) this.getControl("taxdeduction");
        bill.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        // An org that is not a tax main is cleared and the method returns, so neither the tax
        // office nor the period dates are filled.
        if(org !=null && !TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()){
            this.getModel().setValue("org", null);
            return;
        }
        if (org != null) {
            // Only the first tax office returned for the org is used; an empty result leaves
            // taxoffice as it was.
            TaxResult<List<Long>> result = TaxcMainDataServiceHelper.queryTaxOfficeIdByOrgId(Collections.singletonList(org.getLong("id")));
            if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData()))
                this.getModel().setValue("taxoffice", result.getData().get(0));
        }
        Date declaredate = new Date();
        //默认当前月份月初1号
        Date date = DateUtils.getFirstDateOfMonth(declaredate);
        //默认当前月份
        Map<String,Date> map = WhsyjsfUtils.getStartAndEndDate(date, "month");
        // Both period dates come from the month-start date through WhsyjsfUtils, so a record made
        // on any day of a month gets that whole month.
        this.getModel().setValue("startdate", map.get("startdate"));
        this.getModel().setValue("enddate", map.get("enddate"));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if ("taxdeduction".equals(evt.getProperty().getName())) {
            // Counts are read as Integer, then wrapped in BigDecimal so the disabled share can be
            // divided at a fixed scale.
            int staffnumber = (Integer) this.getModel().getValue("staffnumber");     //上年在职职工人数
            int disablednumber = (Integer) this.getModel().getValue("disablednumber"); //上年实际安排残疾人就业人数
            BigDecimal staffnumbers = new BigDecimal(staffnumber);
            BigDecimal disablednumbers = new BigDecimal(disablednumber);
            BigDecimal ratio = (BigDecimal)this.getModel().getValue("ratio"); //应安排残疾人就业比例

            // A headcount from 1 to 30 only offers 35049901, whatever the disabled count; for
            // example, 25 staff with 2 disabled still falls in this band.
            if (staffnumber <= 30 && staffnumber > 0) {
                //35049901-其他企业减免(员工30人以下)
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                formShowParameter.getListFilterParameter().setFilter(new QFilter("number", "=", "35049901"));
            } else if (disablednumber > 0) {
                // The ratio is rounded to two places HALF_UP: 3 disabled of 200 staff is
                // 0.015, which becomes 0.02. && binds tighter than ||, so a rounded ratio under
                // 0.01 qualifies whatever the headcount.
                if (staffnumbers.compareTo(new BigDecimal("30"))>0 && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) >= 0 && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(ratio) < 0
                        || disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) < 0) {
                    //35013601-其他企业减免(安置残疾人超过按比例保证残疾职工人数比例)
                    ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                    // Both arms offer the same number: 3 disabled of 200 staff rounds to 0.02 and
                    // takes the first arm if the required ratio is above that, while 1 of 300
                    // rounds to 0.00 and takes the under-0.01 arm.
                    formShowParameter.getListFilterParameter().setFilter(new QFilter("number", "=", "35013601"));
                } else {
                    //没有可选项
                    ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                    formShowParameter.getListFilterParameter().setFilter(new QFilter("number", "=", ""));
                }
            } else {
                //没有可选项
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                formShowParameter.getListFilterParameter().setFilter(new QFilter("number", "=", ""));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // All inputs are read before the name check, so every property change reads them, even a
        // change this method then ignores.
        int staffnumber = (Integer) this.getModel().getValue("staffnumber");     //上年在职职工人数
        int disablednumber = (Integer) this.getModel().getValue("disablednumber"); //上年实际安排残疾人就业人数
        BigDecimal staffnumbers = new BigDecimal(staffnumber);
        BigDecimal disablednumbers = new BigDecimal(disablednumber);
        BigDecimal ratio = (BigDecimal)this.getModel().getValue("ratio"); //应安排残疾人就业比例
        BigDecimal bqynse = (BigDecimal)this.getModel().getValue("bqynse");  //本期月末应纳税额
        if ("staffnumber".equals(name) || "disablednumber".equals(name) || "ratio".equals(name)) {
            // Unlike the picker, this band also covers a headcount of 0 or less.
            if (staffnumber <= 30) {
                //35049901-其他企业减免(员工30人以下)
                this.getModel().setValue("taxdeduction", JM_ID2);
            } else if (disablednumber > 0) {
                // Same bands as the picker, the share rounded to two places: 3 of 200 compares 0.02.
                if (staffnumbers.compareTo(new BigDecimal("30"))>0 && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) >= 0 && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(ratio) < 0
                        || disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) < 0) {
                    //35013601-其他企业减免(安置残疾人超过按比例保证残疾职工人数比例)
                    this.getModel().setValue("taxdeduction", JM_ID1);
                } else {
                    //没有可选项
                    this.getModel().setValue("taxdeduction", null);
                }
            } else {
                // No disabled staff with more than 30 staff clears the deduction; the block below
                // then sees null in this same call and sets deductionamount to zero.
                this.getModel().setValue("taxdeduction", null);
            }

        }
        if ("taxdeduction".equals(name) || "bqynse".equals(name) || "staffnumber".equals(name) || "disablednumber".equals(name) || "ratio".equals(name)) {
            // Recomputed when the deduction, bqynse or a count changes, as a count can keep the
            // deduction in another band. bqynse must be non-null once a deduction is chosen.
            DynamicObject taxdeduction = (DynamicObject)this.getModel().getValue("taxdeduction");
            // deductionamount is only written in the bands below, so a 35013601 deduction whose
            // rounded share reaches the required ratio, or a 35049901 one with more than 30 staff,
            // keeps its previous amount.
            if (taxdeduction != null) {
                if (taxdeduction.getString("number").equals("35013601")) {
                    // For 35013601, a ratio from 0.01 up to (not including) the required ratio
                    // gives half of bqynse. Below 0.01 it gives 90%. With bqynse 1000 that is 500
                    // or 900.
                    if (disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) >= 0 && disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(ratio) < 0) {
                        //35013601-其他企业减免(安置残疾人超过按比例保证残疾职工人数比例)
                        this.getModel().setValue("deductionamount", bqynse.multiply(new BigDecimal("0.5")));
                    } else if (disablednumbers.divide(staffnumbers, 2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) < 0) {
                        //35013601-其他企业减免(安置残疾人按全额保证残疾职工人数比例)
                        this.getModel().setValue("deductionamount", bqynse.multiply(new BigDecimal("0.9")));
                    }
                } else if (staffnumber <= 30 && taxdeduction.getString("number").equals("35049901")) {
                    //35049901-其他企业减免(员工30人以下)
                    this.getModel().setValue("deductionamount", bqynse);
                }
            } else {
                // Clearing the deduction resets the amount to zero rather than leaving the old
                // figure.
                this.getModel().setValue("deductionamount", BigDecimal.ZERO);
            }
        }
    }

}
