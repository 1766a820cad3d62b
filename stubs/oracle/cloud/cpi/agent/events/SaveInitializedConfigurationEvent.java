// Stand-in for the connectivity agent's SaveInitializedConfigurationEvent: fired once the
// agent's configuration is complete, so that it is saved.
package oracle.cloud.cpi.agent.events;

public class SaveInitializedConfigurationEvent extends InitializationEvent {
}
