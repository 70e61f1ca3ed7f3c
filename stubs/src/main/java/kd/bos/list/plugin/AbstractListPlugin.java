// Stand-in for the host platform: the base of a list plug-in.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void packageData(PackageDataEvent e) {
    }
}
