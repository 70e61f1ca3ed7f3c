/*
 * Runs a declaration form for the "qtsf_tysbb" template, built around choosing a declaration
 * sheet. On load it sets the declare date to today and fills the tax office from the org's tax
 * main data. It then opens the modal "totf_tysb_selectsbb" picker, either directly or through
 * selectSbb. closedCallBack either creates a new sheet id and number or loads an existing sheet,
 * and writes sbbid, billno, period start/end, tax authority and zspm ids into the page cache.
 * Toolbar items and operations are blocked while no "sbbid" is cached. Changing org, date or tax
 * office reopens the picker, and the bar_reset confirmation checks payment periods of four
 * collection items against the declare month.
 */
package kd.taxc.totf.formplugin.declare;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.listener.IControlListener;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.ZspmEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportPlugin;
import kd.taxc.totf.business.declare.tysb.TysbServiceHelper;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisListenerHelper;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisOrgListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisSbrqListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisTaxofficeListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisZspmListener;

import org.apache.commons.collections.CollectionUtils;

public class TotfGhjfsljsDeclarePlugin extends AbstractDeclareReportPlugin implements BeforeF7SelectListener {
    /**
     * Field keys and page-cache keys shared by the handlers below; CACHEKEY_SELECTSBB marks a zspm
     * value that was set from a loaded sheet rather than by the user.
     */
    private static String ZSPM = "zspm";
    private static String DECLAREDATE = "declaredate";
    private static String ORG = "org";
    private static String TAXOFFICE = "taxoffice";
    private static String CACHEKEY_SELECTSBB = "selectsbb";
    /**
     * Static, so one list and the same listener instances are shared by every instance of this
     * plugin; it is filled once in the static block and handed to each instance in the
     * constructor.
     */
    private static List<IControlListener> controlListeners = new ArrayList<>();
    static {
        controlListeners.add(new GhjfslisOrgListener("qtsf_tysbb"));
        controlListeners.add(new GhjfslisSbrqListener());
        controlListeners.add(new GhjfslisZspmListener());
        controlListeners.add(new GhjfslisTaxofficeListener());
    }
    public TotfGhjfsljsDeclarePlugin() {
        this.setControlListeners(controlListeners);
    }
    public String getTemplateType() {
        return "qtsf_tysbb";
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast expects the zspm control to be a BasedataEdit; registering here routes its F7
        // lookups through beforeF7Select, which limits the choosable items.
        BasedataEdit bill = (BasedataEdit) this.getControl(ZSPM);
        bill.addBeforeF7SelectListener(this);
    }

    /**
     * The org field must already hold a value here, since its id is read without a null check; the
     * method returns false and ends by opening the sheet picker.
     */
    public boolean initModelValue(boolean orgChange, String orgId) {
        Date declaredate = new Date();
        this.getModel().setValue(DECLAREDATE, declaredate);
        this.getPageCache().put(DECLAREDATE, DateUtils.format(declaredate));
        DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
        TaxResult<DynamicObject> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(org.getLong("id"));
        // The tax office is only overwritten when the lookup succeeds with data; otherwise the
        // model and the "taxauthority" cache entry keep their previous values.
        if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData())) {
            this.getModel().setValue(TAXOFFICE, result.getData().getLong("taxoffice.id"));
            this.getPageCache().put("taxauthority", result.getData().getString("taxoffice.id"));
        }

        // zspm starts read-only; setRequestModel enables it only when the cached operation is
        // "edit".
        this.getView().setEnable(false, new String[]{ZSPM});
        this.selectSbb("click");
        return false;
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Every item other than bar_selectsbb and bar_close is refused with a tip while no sheet
        // id is cached, so the base handlers never run without a sheet.
        if (!"bar_selectsbb".equals(key)) {
            if (StringUtil.isBlank(this.getPageCache().get("sbbid")) && !"bar_close".equals(key)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择申报表。", "TotfGhjfsljsDeclarePlugin_3", "taxc-totf"));
                return;
            }

            super.itemClick(evt);
        } else {
            this.selectSbb("click");
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Unlike itemClick, operations are cancelled silently when no sheet has been chosen.
        if (StringUtil.isBlank(this.getPageCache().get("sbbid"))) {
            args.setCancel(true);
        } else {
            super.beforeDoOperation(args);
        }
    }
    /**
     * Missing org or tax office are sent as 0 to the sheet-id query. The changetype is passed into
     * the picker and comes back in its return data, which lets closedCallBack tell a picker opened
     * by a property change from a button click.
     */
    private void selectSbb(String changetype) {
        // Stops before querying when the zspm listener reports invalid input.
        if (this.isInvalidInput(GhjfslisZspmListener.class.getName())) {
            return;
        }
        Map<String, Object> customParams = new HashMap<>();
        Date declaredate = (Date)this.getModel().getValue(DECLAREDATE);
        DynamicObject org = (DynamicObject)this.getModel().getValue(ORG);
        Long orgid = org != null ? org.getLong("id") : 0L;
        DynamicObject taxoffice = (DynamicObject)this.getModel().getValue(TAXOFFICE);
        Long taxofficeid = taxoffice != null ? taxoffice.getLong("id") : 0L;
        List<Long> sbbids = TysbServiceHelper.querySbbIds(orgid, taxofficeid, declaredate, this.getTemplateType());
        customParams.put("sbbids", sbbids);
        customParams.put("changetype", changetype);
        PageShowCommon.showForm(ShowType.Modal, "totf_tysb_selectsbb", this.getView(), customParams, this);
    }
    /**
     * Return data with no "key" means the picker closed without a choice; "newsbb" starts a new
     * sheet and "btnok" loads the selected one.
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        if ("totf_tysb_selectsbb".equals(evt.getActionId())) {
            Map<String, Object> returnData = (Map)evt.getReturnData();
            Object key = returnData.get("key");
            if (key == null) {
                Object changetype = returnData.get("changetype");
                // Closing the picker after a property change drops the cached sheet id, so toolbar
                // items and operations are blocked again until a sheet is chosen.
                if ("propertyChanged".equals(changetype)) {
                    this.getPageCache().remove("sbbid");
                }
            } else {
                if ("newsbb".equals(key)) {
                    Date declaredate = (Date)this.getModel().getValue(DECLAREDATE);
                    // A new sheet covers the calendar month of the declare date, e.g. any day in
                    // March gives skssqq the first and skssqz the last day of March.
                    Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(declaredate);
                    Date lastDateOfMonth = DateUtils.getLastDateOfMonth(declaredate);
                    Long sbbid = DeclareServiceHelper.generateSBBId("totf_tysb_declare_main");
                    String sbbbillno = DeclareServiceHelper.generateSBBNo("totf_tysb_declare_main");
                    this.getModel().setValue("declarenumber", sbbbillno);
                    this.getPageCache().put("sbbid", String.valueOf(sbbid));
                    this.getPageCache().put("sbbbillno", sbbbillno);
                    this.getPageCache().put(DECLAREDATE, DateUtils.format(declaredate));
                    this.getPageCache().put("skssqq", DateUtils.format(firstDateOfMonth));
                    this.getPageCache().put("skssqz", DateUtils.format(lastDateOfMonth));
                    DynamicObject taxoffice = (DynamicObject)this.getModel().getValue(TAXOFFICE);
                    // Assumes a tax office is set in the model when a new sheet is created, as its
                    // id is read directly.
                    this.getPageCache().put("taxauthority", taxoffice.getString("id"));
                    // A new sheet starts with no collection items, in the model and in the
                    // "#"-joined cache entry alike.
                    this.getModel().setValue(ZSPM, null);
                    this.getPageCache().put("zspmids", "");
                    this.showInnerPage(true, "edit");
                } else if ("btnok".equals(key)) {
                    ListSelectedRow listSelectedRow = (ListSelectedRow)returnData.get("data");
                    // A null selection leaves the page and cache unchanged.
                    if (listSelectedRow != null) {
                        DynamicObject object = BusinessDataServiceHelper.loadSingle(listSelectedRow.getPrimaryKeyValue(), "totf_tysb_declare_main");
                        Date skssqq = object.getDate("skssqq");
                        Date skssqz = object.getDate("skssqz");
                        Long sbbid = object.getLong("id");
                        String sbbbillno = object.getString("billno");
                        this.getModel().setValue("declarenumber", sbbbillno);
                        // Set before setZSPM changes the zspm value, so afterPropertyChanged
                        // consumes this flag instead of switching the inner page to edit mode.
                        this.getPageCache().put(CACHEKEY_SELECTSBB, "true");
                        this.setZSPM(sbbid);

                        this.setTaxoffice(object.get("billno"));
                        this.getPageCache().put("sbbid", String.valueOf(sbbid));
                        this.getPageCache().put("sbbbillno", sbbbillno);
                        // The period comes from the stored sheet, not from the current declare
                        // date.
                        this.getPageCache().put("skssqq", DateUtils.format(skssqq));
                        this.getPageCache().put("skssqz", DateUtils.format(skssqz));
                        this.showInnerPage(false, "read");
                    }
                }
            }
        }

    }

    /**
     * Checks org, declare date and tax office in that order; the first missing one cancels the
     * lookup with its own tip.
     */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (ZSPM.equals(evt.getProperty().getName())) {
            DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
            if (org == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税务组织", "TotfGhjfsljsDeclarePlugin_0", "taxc-totf"));
                evt.setCancel(true);
                return;
            }
            Date declaredate = (Date) this.getModel().getValue(DECLAREDATE);
            if (declaredate == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写申报日期", "TotfGhjfsljsDeclarePlugin_1", "taxc-totf"));
                evt.setCancel(true);
                return;
            }
            DynamicObject taxoffice = (DynamicObject) this.getModel().getValue(TAXOFFICE);
            if (taxoffice == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写税务机关", "TotfGhjfsljsDeclarePlugin_8", "taxc-totf"));
                evt.setCancel(true);
                return;
            }
            String sbbid = this.getPageCache().get("sbbid");
            // The cached sheet id may be null when no sheet has been chosen yet; the template type
            // supplies the candidate item ids to narrow.
            List<Long> objects = TotfTyDeclare.getTaxTypeCard(sbbid, org.getLong("id"), taxoffice.getLong("id"), declaredate, ZspmEnum.getZspmIdsByTemplateType(this.getTemplateType()));
            if (CollectionUtils.isEmpty(objects)) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("没有符合缴纳期限的征收品目", "TotfGhjfsljsDeclarePlugin_2", "taxc-totf"));
                return;
            }

            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // An empty result cancels above, so the list filter here always receives a non-empty
            // id list.
            formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", objects));
        }
    }

    /**
     * A zspm change clears the selectsbb flag when present (the value came from a loaded sheet)
     * and otherwise reopens the inner page in edit mode; any other property change reopens the
     * sheet picker with the given changetype.
     */
    public void afterPropertyChanged(PropertyChangedArgs args, String changetype) {
        String name = args.getProperty().getName();
        if (ZSPM.equals(name)) {
            if (EmptyCheckUtils.isNotEmpty(this.getPageCache().get(CACHEKEY_SELECTSBB))) {
                this.getPageCache().remove(CACHEKEY_SELECTSBB);
            } else {
                this.showInnerPage(true, "edit");
            }
        } else {
            this.selectSbb(changetype);
        }
    }
    protected void setRequestModel(DeclareRequestModel requestModel) {
        String operation = this.getPageCache().get("operation");
        // The zspm field is editable only while the cached operation is "edit".
        this.getView().setEnable("edit".equals(operation), new String[]{ZSPM});
        if (requestModel.getRefresh()) {
            // On refresh the date and tax office are sent as cached strings, while the extend
            // params carry the tax office id from the model as a long, 0 when the field is empty.
            requestModel.addBusinessValue(DECLAREDATE, this.getPageCache().get(DECLAREDATE));
            requestModel.addBusinessValue("taxoffice", this.getPageCache().get("taxauthority"));
            long taxofficeId = 0L;
            DynamicObject taxofficeDyo = (DynamicObject) this.getModel().getValue(TAXOFFICE);
            if (null != taxofficeDyo) {
                taxofficeId = taxofficeDyo.getLong("id");
            }

            Map<String, Object> map = new HashMap<>();
            map.put("taxauthority", taxofficeId);
            requestModel.setExtendParams(map);

            String zspmIds = this.getPageCache().get("zspmids");
            // zspmids is the "#"-joined id list written by setZSPM, or "" for a new sheet.
            TotfTyDeclare.setZspmMessage(requestModel, zspmIds, this.getPageCache().get("orgid"), taxofficeId, (Date) this.getModel().getValue(DECLAREDATE), this.getPageCache());
        }
    }

    /**
     * The result depends only on the cached sheet id; the org, template and date arguments do not
     * affect it.
     */
    protected DynamicObject queryNsrxx(String orgId, String templateType, String startdate, String enddate) {
        return YbnsrService.queryYbnsr(this.getPageCache().get("sbbid"));
    }

    /**
     * The loaded record's id is used as the sheet id and its billno to find the tax authority; the
     * zero-declare tip is shown between the two steps.
     */
    protected void doInLoadFromHyperLinkClick(DynamicObject nsrxx) {
        this.setZSPM(nsrxx.getLong("id"));
        GhjfslisListenerHelper.showZeroDeclareTips(this.getView(), this.getModel());
        this.setTaxoffice(nsrxx.get("billno"));
    }
    /**
     * Reads the zspm names stored for the sheet in totf_sjfzsf_dtb, trims them and maps each to an
     * id for this template type; names with no match are dropped. Example: rows mapping to ids 101
     * and 205 set the field to both and cache "101#205". With no rows, the field and cache stay as
     * they were.
     */
    private void setZSPM(Long sbbid) {
        DynamicObjectCollection query = QueryServiceHelper.query("totf_sjfzsf_dtb", ZSPM, new QFilter[]{new QFilter("sbbid", "=", sbbid)});
        if (CollectionUtils.isNotEmpty(query)) {
            List<Long> objects = Lists.newArrayList();
            List<String> zspmIds = Lists.newArrayList();
            for (int i = 0; i < query.size(); i++) {
                Long zspmid = ZspmEnum.getZspmIdByNameAndTemplateType(query.get(i).getString(ZSPM).trim(), this.getTemplateType());
                if (zspmid != null) {
                    objects.add(zspmid);
                    zspmIds.add(zspmid.toString());
                }
            }
            this.getModel().setValue(ZSPM, objects.toArray());
            this.getPageCache().put("zspmids", String.join("#", zspmIds));
        }
    }
    /**
     * Looks up the sheet's tax authority by bill number; when no sheet matches, the model and
     * cache keep their values.
     */
    private void setTaxoffice(Object billno) {
        DynamicObject query = BusinessDataServiceHelper.loadSingle("totf_tysb_declare_main", "taxauthority", new QFilter[]{new QFilter("billno", "=", billno)});
        if (query != null) {
            DynamicObject taxoffice = (DynamicObject) query.get("taxauthority");
            this.getModel().setValue(TAXOFFICE, taxoffice.getString("id"));
            this.getPageCache().put("taxauthority", taxoffice.getString("id"));
        }
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Only a Yes answer to the bar_reset confirmation is handled here; other callbacks, and a
        // reset without org or date, fall through to the base handler.
        if ("bar_reset".equals(e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
            DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
            Date declaredate = (Date) this.getModel().getValue(DECLAREDATE);
            // A reset with no collection item chosen stops with a tip and does not reach the base
            // handler.
            if (CollectionUtils.isEmpty((MulBasedataDynamicObjectCollection) this.getModel().getValue(ZSPM))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择征收品目", "TotfGhjfsljsDeclarePlugin_7", "taxc-totf"));
                return;
            }

            if (org != null && declaredate != null) {
                // Effective ranges are tested against the date one month before the declare date,
                // while the period checks below use the declare date's own month value.
                Date date = DateUtils.addMonth(declaredate, -1);
                int month = DateUtils.getMonthOfDate(declaredate);
                TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainQtsfByOrgId(Collections.singletonList(org.getLong("id")));
                if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData())) {
                    DynamicObject taxMain = result.getData().get(0);
                    DynamicObjectCollection qtsfentity = taxMain.getDynamicObjectCollection("qtsfentity");
                    // Keeps tax-main rows whose rate is one of the four listed items and whose
                    // effective range contains the prior-month date; a null end date counts as
                    // open-ended. Example: a row effective from a date before that prior-month
                    // date with no end passes all three filters.
                    List<DynamicObject> collect = qtsfentity.stream().filter((s) -> {
                        return Lists.newArrayList(ZspmConstant.ID_DFSLJSJJ_ZPSM, ZspmConstant.ID_DWFHF_ZPSM, ZspmConstant.ID_GHCBJ_ZPSM, ZspmConstant.ID_GHJH_ZPSM).contains(s.getLong("collectrate.id"));
                    }).filter((s) -> {
                        return date.compareTo(s.getDate("effectivestart")) >= 0;
                    }).filter((s) -> {
                        return s.getDate("effectiveend") == null || date.compareTo(s.getDate("effectiveend")) <= 0;
                    }).collect(Collectors.toList());
                    // Each kept row whose period does not fit the declare month gets its own tip:
                    // "season" passes only month values 1, 4, 7 and 10, "halfyear" only 1 and 7,
                    // and "year" only 1.
                    for (DynamicObject object : collect) {
                        String taxperiod = object.getString("taxperiod");
                        if ("season".equals(taxperiod)) {
                            if (month != 1 && month != 4 && month != 7 && month != 10) {
                                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s的缴纳期限已改，此征收品目在申报表中会移除/增加", "TotfGhjfsljsDeclarePlugin_6", "taxc-totf"), object.getString("collectrate.name")));
                            }
                        } else if ("halfyear".equals(taxperiod)) {
                            if (month != 1 && month != 7) {
                                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s的缴纳期限已改，此征收品目在申报表中会移除/增加", "TotfGhjfsljsDeclarePlugin_6", "taxc-totf"), object.getString("collectrate.name")));
                            }
                        } else if ("year".equals(taxperiod) && month != 1) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("%s的缴纳期限已改，此征收品目在申报表中会移除/增加", "TotfGhjfsljsDeclarePlugin_6", "taxc-totf"), object.getString("collectrate.name")));
                        }
                    }
                    // The declare page is reopened only when the tax-main lookup succeeds; a
                    // failed or empty lookup returns without reopening it or calling the base
                    // handler.
                    this.openDeclarePage(true);
                }
                return;
            }
        }

        super.confirmCallBack(e);
    }
}
