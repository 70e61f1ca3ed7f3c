// Stand-in for the tax library: the declaration engine's model.
package kd.taxc.bdtaxr.common.taxdeclare.engine;

public class EngineModel {
}
