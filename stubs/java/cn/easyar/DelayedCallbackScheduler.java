// Stand-in for the AR engine's callback scheduler: callbacks wait here until the app runs them, one
// per runOne(), on its own thread.
package cn.easyar;

import java.util.ArrayDeque;

public class DelayedCallbackScheduler extends Handle {
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    public boolean runOne() {
        Runnable next;
        synchronized (queue) {
            next = queue.poll();
        }
        if (next == null) {
            return false;
        }
        next.run();
        return true;
    }

    void post(Runnable callback) {
        synchronized (queue) {
            queue.add(callback);
        }
    }

    @Override
    public void dispose() {
        synchronized (queue) {
            queue.clear();
        }
    }
}
