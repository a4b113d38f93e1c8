/*
 * Runs the media worker over a local network socket instead of an upload channel.
 * startLocalAreaWork stores the encryption settings in inherited fields and builds a
 * TcpMediaChannel wired to the inherited listeners. It starts that channel on the given socket,
 * marks the worker active and reports code 30060 to the UI. stopLocalAearWork reuses the parent's
 * stopUploadWork.
 */
package brirorio.helpermax.worker;

import android.app.Activity;

import java.net.Socket;

import brirorio.Defines;
import brirorio.helpermax.channel.TcpMediaChannel;
import brirorio.helpermax.util.LogUtil;
import brirorio.iflytech.FlyTecManager;

public class LANMediaWorker extends MediaWorker {

    private String TAG = this.getClass().getSimpleName();

    public LANMediaWorker(Activity pActivity, Defines.OnWorkStateListener pWorkStateListener, int pisWidth, int pisHeight, boolean pIsShootingMode) {
        super(pActivity,pWorkStateListener,pisWidth,pisHeight,pIsShootingMode);
    }

    public void  startLocalAreaWork(Socket pSocket, int pisEncryptType, byte[] pEncryptKey){
        mEncryptKey=pEncryptKey;
        mEncryptType=pisEncryptType;
        FlyTecManager.getInstance().stopWakeUp();
        FlyTecManager.getInstance().startStreamListenT();
        mediaChannel = new TcpMediaChannel(wvpMessageListener, mediaDataListener);
        mediaChannel.setWorkStateListener(innerWorkStateListener);
        mediaChannel.startLocalAreaWork(pSocket,mEncryptType,mEncryptKey);
        isWorking = true;
        stateCallbackToUI(30060, "初始化完成");
        LogUtil.e(TAG,"lan mediawork start local area work");
    }

    public void stopLocalAearWork(){
        stopUploadWork();
    }

}
