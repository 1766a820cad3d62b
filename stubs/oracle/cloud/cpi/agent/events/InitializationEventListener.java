// Stand-in for the connectivity agent's InitializationEventListener.
package oracle.cloud.cpi.agent.events;

public interface InitializationEventListener {

    void handleEvent(InitializationEvent event);
}
