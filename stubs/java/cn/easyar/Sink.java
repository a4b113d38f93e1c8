// Stand-in for the AR engine's frame-graph input ports: handle() passes an item to the component
// that owns the port.
package cn.easyar;

import java.util.function.Consumer;

public class Sink<T> {
    private final Consumer<T> handler;

    Sink(Consumer<T> handler) {
        this.handler = handler;
    }

    public void handle(T item) {
        handler.accept(item);
    }
}
