// Stand-in for the connectivity agent's InitializationEvent: an event of the agent's start.
package oracle.cloud.cpi.agent.events;

public class InitializationEvent {
}
