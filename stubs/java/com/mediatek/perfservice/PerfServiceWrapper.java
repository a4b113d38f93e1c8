// Stand-in for a chip vendor's performance service. No such service is here: handles are handed out
// and the scenarios have no effect on the CPU.
package com.mediatek.perfservice;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class PerfServiceWrapper implements IPerfServiceWrapper {
    private static final AtomicInteger sHandles = new AtomicInteger();

    public PerfServiceWrapper(Context context) {
    }

    @Override
    public int userRegScn() {
        return sHandles.getAndIncrement();
    }

    @Override
    public void userRegScnConfig(int handle, int cmd, int param1, int param2, int param3, int param4) {
    }

    @Override
    public void userEnable(int handle) {
    }

    @Override
    public void userDisable(int handle) {
    }

    @Override
    public void userUnreg(int handle) {
    }
}
