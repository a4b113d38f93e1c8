// Stand-in for the AR engine's frame-graph output ports: each item goes on to the connected sink.
package cn.easyar;

public class Source<T> {
    private volatile Sink<T> sink;

    public void connect(Sink<T> sink) {
        this.sink = sink;
    }

    void emit(T item) {
        Sink<T> s = sink;
        if (s != null) {
            s.handle(item);
        }
    }
}
