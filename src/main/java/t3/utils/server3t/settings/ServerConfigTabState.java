package t3.utils.server3t.settings;

import t3.utils.state.ComponentState;
import t3.utils.state.Restorable;
import t3.utils.state.StateParameters;

/**
 * The kept state of the task-server settings tab (its inputs), used to rebuild the tab.
 */
public class ServerConfigTabState extends ComponentState {

    @Override
    public String getType() {
        // Type and version name this kind of state, and the state is rebuilt from them.
        return "Server3TConfigurationTabState";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public Restorable createComponent(StateParameters params) {
        // Rebuilds the settings tab from this state and the given parameters.
        return new ServerConfigTab(this, params);
    }
}
