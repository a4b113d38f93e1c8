/*
 * Transport receive callbacks for audio data, text messages, peer departure and errors, each given
 * the user data from setRecvCallbak.
 */
package com.dorlerex.sdk;

public interface QttRecvCallbak {
    public void onError();
    public void onRecv(int uid,long session,int count, long ts, byte[] buffer, int offset, int length, Object userdata);
    public void onMessage(int uid, long session, int length,String message, Object userdata);
    public boolean onLeave(int uid, long session, Object userdata);
}
