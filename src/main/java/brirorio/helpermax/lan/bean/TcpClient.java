/*
 * Opens one outbound TCP connection on a pool thread and passes the connected socket to a
 * SocketStateCallback; it never reads or writes the socket itself. mIsConnected blocks a second
 * connect. stopClient only clears that flag and the stored peer address; it does not close the
 * socket. release shuts the pool down, after which startClient can no longer submit work.
 */
package brirorio.helpermax.lan.bean;

import android.util.Log;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import brirorio.helpermax.lan.callbacks.SocketStateCallback;
import brirorio.helpermax.util.LogUtil;

public class TcpClient {
    private final String TAG = "TcpClient";
    private ExecutorService executorService;
    private volatile boolean mIsConnected;//服务器是否连接标志
    private String connectedIpAddress;
    private Socket socket;
    private SocketStateCallback socketStateCallback;

    public TcpClient() {
        executorService = Executors.newFixedThreadPool(100);
        mIsConnected = false;
        socket = null;
        connectedIpAddress = null;
    }

    /**
     * 启动客户端
     *
     * @param address:"127.0.0.1"-本机
     * @param port：           端口
     * @param socketStateCallback： SocketStateCallback
     */
    public void startClient(final String address, final int port, SocketStateCallback socketStateCallback) {
        this.socketStateCallback = socketStateCallback;
        // The callback is replaced even when this returns early on a null address or an existing
        // connection.
        if (address == null || mIsConnected) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again on the worker, because the flag may have changed between
                    // submission and execution.
                    if (mIsConnected) {
                        return;
                    }
                    socket = new Socket(address, port);
                    // Reads on this socket that wait longer than 30 seconds throw
                    // SocketTimeoutException.
                    socket.setSoTimeout(30 * 1000);
                    Log.i("tcp", "客户端连接成功,ip:" + address);
                    mIsConnected = true;
                    connectedIpAddress  = socket.getInetAddress().toString().replace("/", "");
                    socketStateCallback.onConnected(socket);
                } catch (Exception e) {
                    // Any failure, including a refused or unreachable connect, is reported as
                    // error code 0 with the exception text.
                    socketStateCallback.onError(0, e.toString());
                    e.printStackTrace();
                    LogUtil.i("tcp", "客户端无法连接服务器" + e.toString());
                }
            }
        });
    }


    /**
     * 停止客户端
     */
    public void stopClient() {
        connectedIpAddress = null;
        mIsConnected = false;
    }

    public void release() {
        executorService.shutdown();
    }

    public String getConnectedIpAddress() {
        return connectedIpAddress;
    }
}
