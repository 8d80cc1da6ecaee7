/*
 * Saved state for a shell tab, kept as a property map. createInstance turns it back into an
 * IntelliShellComposite through createTab. getColor and getServerDescription read stored
 * properties and return suppliers, so colours and server objects are built only when a supplier is
 * called.
 */
package t3.dataman.intellishell;

import java.util.Map;

import t3.utils.components.ComponentBase;
import t3.utils.components.ComponentContext;
import t3.utils.components.ComponentInstance;
import t3.utils.connman.server.MongoServer;
import t3.utils.connman.server.ReplicaMemberDescription;
import t3.utils.connman.server.ShardedServerDescription;
import t3.utils.swt.ColorProvider;
import t3.utils.swt.DialogSizes;
import t3.utils.gui.Colors;
import t3.utils.mongo.completion.ServerSupplier;

public class IntelliShellSnapshot extends ComponentBase {

    public IntelliShellSnapshot() {
        super();
    }

    public IntelliShellSnapshot(Map properties) {
        super(properties);
    }
    
    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "IntelliShellComposite";
    }
    
    public IntelliShellComposite createTab(ComponentContext context) {
        return new IntelliShellComposite(this, context);
    }
    
    public ColorProvider getColor() {
        Integer rgb = (Integer)getProperty("color");
        // A missing color property gives null rather than a provider.
        return rgb != null ? () -> Colors.getColor(DialogSizes.toRgb(rgb)) : null;
    }
    
    public ServerSupplier getServerDescription() {
        // port is unboxed only inside the suppliers, so a missing port fails when a supplier is
        // called, not here.
        String type = (String)getProperty("serverDescription.class");
        String host = (String)getProperty("serverDescription.host");
        Integer port = (Integer)getProperty("serverDescription.port");
        // No stored class means no server, so null is returned; an unknown class name throws
        // IllegalStateException below.
        if (type == null)
            return null;
        if ("DBReplicaMemberDescription".equals(type)) {
            return () -> new ReplicaMemberDescription(host, port.intValue());
        }
        if ("DBShardedServerDescription".equals(type)) {
            return () -> new ShardedServerDescription(host, port.intValue());
        }
        if ("DBServerDescription".equals(type)) {
            return () -> new MongoServer(host, port.intValue());
        }
        throw new IllegalStateException();
    }

    @Override
    public ComponentInstance createInstance(ComponentContext context) {
        return createTab(context);
    }

}
