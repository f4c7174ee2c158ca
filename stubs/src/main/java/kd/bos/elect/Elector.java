// Stand-in for the host platform's leader election: a single node, which becomes master when started.
package kd.bos.elect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Elector {

    private final List<ElectorListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(ElectorListener listener) {
        listeners.add(listener);
    }

    public void start() {
        for (ElectorListener listener : listeners) {
            listener.notifyMaster();
        }
    }
}
