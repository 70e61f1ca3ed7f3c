// Stand-in for the host platform: told when rows are picked in a control.
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
}
