/*
 * Pairs a session id with a callback so that CSDInterface's set...Listener methods can store the
 * callback under that id, reading both once at registration.
 */
package com.sd.spacelove;

public class FecDataHandledListener {
    private int nId;
    private CSDInterface.OnDataHandledCallBack onDataHandledCallBack;

    public FecDataHandledListener(int nId, CSDInterface.OnDataHandledCallBack onDataHandledCallBack) {
        this.nId = nId;
        this.onDataHandledCallBack = onDataHandledCallBack;
    }

    public int getnId() {
        return nId;
    }

    /**
     * Changing the id or callback after registration leaves maps that already hold the old values
     * unchanged.
     */
    public void setnId(int nId) {
        this.nId = nId;
    }

    public CSDInterface.OnDataHandledCallBack getOnDataHandledCallBack() {
        return onDataHandledCallBack;
    }

    public void setOnDataHandledCallBack(CSDInterface.OnDataHandledCallBack onDataHandledCallBack) {
        this.onDataHandledCallBack = onDataHandledCallBack;
    }
}
