/*
 * Declaration page for template qtsf_fsstysbb, reusing the inherited page behaviour. One static
 * list of four field listeners (org, declare date, item, tax office) is built once and handed to
 * each new instance through setControlListeners. getTemplateType names the template.
 */
package kd.taxc.totf.formplugin.declare;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.declare.listener.IControlListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisOrgListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisSbrqListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisTaxofficeListener;
import kd.taxc.totf.formplugin.declare.listener.GhjfslisZspmListener;

/**
 * 建设行政事业性收费统一申报：与其他税费统一申报相同，模板为 qtsf_fsstysbb
 */
public class TotfFssTysbDeclarePlugin extends TotfGhjfsljsDeclarePlugin {
    /**
     * Shared by all instances and filled once by the static block. The org listener is built with
     * this page's template type, so it checks the org's items against this template's list.
     */
    private static List<IControlListener> controlListeners = new ArrayList<>();
    static {
        controlListeners.add(new GhjfslisOrgListener("qtsf_fsstysbb"));
        controlListeners.add(new GhjfslisSbrqListener());
        controlListeners.add(new GhjfslisZspmListener());
        controlListeners.add(new GhjfslisTaxofficeListener());
    }
    /**
     * Each instance is given the same shared list object, not a copy of it.
     */
    public TotfFssTysbDeclarePlugin() {
        this.setControlListeners(controlListeners);
    }
    @Override
    public String getTemplateType() {
        return "qtsf_fsstysbb";
    }
}
