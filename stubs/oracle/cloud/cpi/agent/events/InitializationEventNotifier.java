// Stand-in for the connectivity agent's InitializationEventNotifier: hands each event to
// every registered listener.
package oracle.cloud.cpi.agent.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InitializationEventNotifier {

    private static final List<InitializationEventListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void registerListener(InitializationEventListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregisterListener(InitializationEventListener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyListeners(InitializationEvent event) {
        for (InitializationEventListener listener : LISTENERS) {
            listener.handleEvent(event);
        }
    }
}
