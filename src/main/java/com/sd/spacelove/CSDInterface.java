package com.sd.spacelove;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CSDInterface {

    private final static String TAG = "CSDInterface";
    /**
     * Each map is keyed by id and holds one callback per id. HashMap is not thread safe, so
     * registration and dispatch from different threads need outside coordination.
     */
    private Map<Integer, OnDataHandledCallBack> videoSplitListenerMap = new HashMap<>();
    private Map<Integer, OnDataHandledCallBack> audioSplitListenerMap = new HashMap<>();
    private Map<Integer, OnDataHandledCallBack> videoCombineListenerMap = new HashMap<>();
    private Map<Integer, OnDataHandledCallBack> audioCombineListenerMap = new HashMap<>();
    private Map<Integer, OnDataHandledCallBack> nackSendListenerMap = new HashMap<>();


    static {
        // A failure to load the native library is logged and not rethrown, so the class still
        // loads and the first native call will fail instead. Only Exception is caught, while a
        // missing library is reported as an Error, which passes through.
        try {
            System.loadLibrary("QosFecProcess");
        } catch (Exception e) {
            Log.e(TAG, "Can not load library QosFecProcess.so");
            e.printStackTrace();
        }
    }

    public CSDInterface() {
    }

    public interface OnDataHandledCallBack {
        public void onDataHandledCallBack(int nlen, byte[] data);
    }

    synchronized public void setVideoSplitListener(FecDataHandledListener videoSplitListener) {
        // Registering a second listener with the same id replaces the earlier callback instead of
        // adding to it. The id is read once here, so changing it on the listener later does not
        // move the registration.
        videoSplitListenerMap.put(videoSplitListener.getnId(), videoSplitListener.getOnDataHandledCallBack());
    }

    synchronized public void removeVideoSplitListener(int nId) {
        // Removing an id that was never registered does nothing.
        videoSplitListenerMap.remove(nId);
    }

    synchronized public void setAudioSplitListener(FecDataHandledListener audioSplitListener) {
        audioSplitListenerMap.put(audioSplitListener.getnId(), audioSplitListener.getOnDataHandledCallBack());
    }

    synchronized public void removeAudioSplitListener(int nId) {
        audioSplitListenerMap.remove(nId);
    }

    synchronized public void setVideoCombineListener(FecDataHandledListener videoCombineListener) {
        videoCombineListenerMap.put(videoCombineListener.getnId(), videoCombineListener.getOnDataHandledCallBack());
    }

    synchronized public void removeVideoCombineListener(int nId) {
        videoCombineListenerMap.remove(nId);
    }

    synchronized public void setAudioCombineListener(FecDataHandledListener audioCombineListener) {
        audioCombineListenerMap.put(audioCombineListener.getnId(), audioCombineListener.getOnDataHandledCallBack());
    }

    synchronized public void removeAudioCombineListener(int nId) {
        audioCombineListenerMap.remove(nId);
    }

    synchronized public void setNackSendListener(FecDataHandledListener nackSendListener) {
        nackSendListenerMap.put(nackSendListener.getnId(), nackSendListener.getOnDataHandledCallBack());
    }

    synchronized public void removeNackSendListener(int nId) {
        nackSendListenerMap.remove(nId);
    }

    /** Passes combined video data to the combine listener registered for the id.
     * @param nId         the unique id represent the user
     * @param nlen        Length of the data
     * @param data        the combined data
     */
    synchronized public void onRemoteVideo(int nId, int nlen, byte[] data) {
        // The map holds at most one callback per id, so this loop invokes at most one listener.
        // The entry's callback is called without a null check, so registering a listener whose
        // callback is null makes this throw for that id.
        Iterator<Map.Entry<Integer, OnDataHandledCallBack>> it = videoCombineListenerMap.entrySet().iterator();
        Map.Entry<Integer, OnDataHandledCallBack> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            int id = entry.getKey();
            if (id == nId) {
                // The callback runs on the calling thread, and the same array is passed on as
                // received.
                entry.getValue().onDataHandledCallBack(nlen, data);
            }
        }
    }

    /** Passes combined audio data to the combine listener registered for the id.
     * @param nId         the unique id represent the user
     * @param nlen        Length of the data
     * @param data        the combined data
     */
    synchronized public void onRemoteAudio(int nId,
                              int nlen,
                              byte[] data) {
        Iterator<Map.Entry<Integer, OnDataHandledCallBack>> it = audioCombineListenerMap.entrySet().iterator();
        Map.Entry<Integer, OnDataHandledCallBack> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            int id = entry.getKey();
            if (id == nId) {
                entry.getValue().onDataHandledCallBack(nlen, data);
            }
        }
    }

    /** Passes a split video packet to the split listener registered for the id.
     * @param nId         Session's identifier
     */
    synchronized public void SendVideoPacketExternal(int nId,
                                        int nlen,
                                        byte[] data) {
        // An id with no registered listener drops the packet silently.
        Iterator<Map.Entry<Integer, OnDataHandledCallBack>> it = videoSplitListenerMap.entrySet().iterator();
        Map.Entry<Integer, OnDataHandledCallBack> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            int id = entry.getKey();
            if (id == nId) {
                entry.getValue().onDataHandledCallBack(nlen, data);
            }
        }
    }

    /** Passes a split audio packet to the split listener registered for the id.
     * @param nId          Session's identifier
     */
    synchronized public void SendAudioPacketExternal(int nId, int nlen, byte[] data) {
        // Like the other dispatch methods and the set and remove methods, this one is synchronized
        // on the instance, so registration cannot race with delivery.
        Iterator<Map.Entry<Integer, OnDataHandledCallBack>> it = audioSplitListenerMap.entrySet().iterator();
        Map.Entry<Integer, OnDataHandledCallBack> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            int id = entry.getKey();
            if (id == nId) {
                entry.getValue().onDataHandledCallBack(nlen, data);
            }
        }
    }

    /** Passes a video nack request packet to the nack listener registered for the id.
     * @param nId         Session's identifier
     */
    synchronized public void SendVideoNackReqPacketExternal(int nId, int nlen,
                                                            byte[] data) {
        // Video nack requests go only to the listeners set through setNackSendListener.
        Iterator<Map.Entry<Integer, OnDataHandledCallBack>> it = nackSendListenerMap.entrySet().iterator();
        Map.Entry<Integer, OnDataHandledCallBack> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            int id = entry.getKey();
            if (id == nId) {
                entry.getValue().onDataHandledCallBack(nlen, data);
            }
        }
    }

    /**
     * system initialization
     * @param sStoragePath storage path
     * @param nLogLv log level, one of {@link LogLevel}
     */
    public native int SDsysinit(String sStoragePath,
                                byte nLogLv);

    /**
     * system exit
     */
    public native void SDsysexit();

    /** Creates a session.
     * @param nId        Session's identifier
     */
    public native int SDCreate(int nId,
                               int nMode,
                               int nCount,
                               int nParam);
    public native void SDEnableVideoDynamicFecGroup(int nId,
                               int nguilevel);
    public native void SDEnableVideoNack(int nId,
                               int nUse);
    public native void SDSetVideoFramerateForSmooth(int nId,
                                              int nFramerate);
    /**
     * to close the  session.
     * @param nId         Session's identifier
     */
    public native void SDClose(int nId);

    /**
     * To send video data
     * @param nId         Session's identifier
     */
    public native void SDSendVideoData(int nId, int nPacketNum, byte[] nType);

    /**
     * To send audio data
     * @param nId         Session's identifier
     */
    public native void SDSendAudioData(int nId, int nPacketNum, byte[] nType);


    /**
     * To put video data from network
     * @param nId         Session's identifier
     */
    public native void SDPutRecvVideoData(int nId,
                                          int nPacketNum,
                                          byte[] nType);

    /**
     * To put audio data from network
     * @param nId         Session's identifier
     */
    public native void SDPutRecvAudioData(int nId,
                                          int nPacketNum,
                                          byte[] nType);

    /**
     * To put video nack req
     * @param nId         Session's identifier
     */
    public native void SDPutRecvVideoNackReq(int nId,
                                             int nPacketNum,
                                             byte[] nType);


    /**
     * Levels rise in severity from DEBUG at 1 to FATAL at 6. NONE at 7 is the highest value.
     */
    public class LogLevel {
        public final static byte LOG_LEVEL_DEBUG = 1;
        public final static byte LOG_LEVEL_INFO = 2;
        public final static byte LOG_LEVEL_WARN = 3;
        public final static byte LOG_LEVEL_ERROR = 4;
        public final static byte LOG_LEVEL_ALARM = 5;
        public final static byte LOG_LEVEL_FATAL = 6;
        public final static byte LOG_LEVEL_NONE = 7;
    }
}
