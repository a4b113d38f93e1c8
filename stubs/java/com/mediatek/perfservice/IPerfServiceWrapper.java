// Stand-in for a chip vendor's performance service: CPU scenarios registered by handle, configured,
// enabled and disabled.
package com.mediatek.perfservice;

public interface IPerfServiceWrapper {
    int userRegScn();

    void userRegScnConfig(int handle, int cmd, int param1, int param2, int param3, int param4);

    void userEnable(int handle);

    void userDisable(int handle);

    void userUnreg(int handle);
}
