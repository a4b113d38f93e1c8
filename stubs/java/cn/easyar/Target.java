// Stand-in for the AR engine's trackable target: a name and a runtime id.
package cn.easyar;

import java.util.concurrent.atomic.AtomicInteger;

public class Target extends Handle {
    private static final AtomicInteger sIds = new AtomicInteger();

    private final String name;
    private final int runtimeID = sIds.incrementAndGet();

    Target(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public int runtimeID() {
        return runtimeID;
    }
}
