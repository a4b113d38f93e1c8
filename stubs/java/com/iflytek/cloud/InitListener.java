// Stand-in for the speech SDK's engine-creation callback: onInit(0) when an engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
