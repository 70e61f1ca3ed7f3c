// Stand-in for the tax library: the ids of the collection items (征收品目) this module handles.
package kd.taxc.bdtaxr.common.constant;

public class ZspmConstant {
    public static final Long ID_CJRJYBZJ_ZPSM = 1001L;
    public static final Long ID_CZLJCLF_ZPSM = 1002L;
    public static final Long ID_DFSLJSJJ_ZPSM = 1003L;
    public static final Long ID_DWFHF_ZPSM = 1004L;
    public static final Long ID_GHJH_ZPSM = 1005L;
    public static final Long ID_GHCBJ_ZPSM = 1006L;
}
