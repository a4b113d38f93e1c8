/*
 * Listens on a port from a dedicated thread and passes each accepted client socket to a
 * SocketStateCallback. The loop runs until mIsWorking is cleared or accept throws. stopServer
 * closes the listening socket from another thread, which makes the blocked accept throw. The loop
 * therefore leaves through the catch and reports onError. The finally block then closes the most
 * recently accepted socket and the server socket, and nulls both fields.
 */
package brirorio.helpermax.lan.bean;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import brirorio.helpermax.lan.callbacks.SocketStateCallback;

public class TcpServer {

    public static final int CLIENT_CONNECT = 200;
    public static final int CLIENT_DISCONNECT = 201;

    private volatile boolean mIsWorking;//服务器是否在工作标志
    private ServerSocket mServerSocket;
    private Context mContext;
    private Socket mSocket;

    public TcpServer(Context context) {
        this.mIsWorking = false;
        mContext = context;
    }

    /**
     * 启动服务端
     *
     * @param port：端口
     */
    public void startServer(final int port, final SocketStateCallback socketStateCallback) {
        // A non-null mServerSocket means a server thread is running; the finally block resets it
        // to null when that thread ends.
        if (mServerSocket == null) {
            Thread serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mServerSocket = new ServerSocket(port);
                        Log.i("tcp", "服务器等待连接中");
                        mIsWorking = true;
                        while (mIsWorking) {
                            // Blocks until a client connects. Each new connection overwrites
                            // mSocket, so only the latest one is closed in the finally block.
                            mSocket = mServerSocket.accept();
                            Log.i("tcp", "客户端连接上来了");
                            // The callback runs on the accept thread, and the next accept waits
                            // until it returns.
                            socketStateCallback.onConnected(mSocket);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tcp", "tcp server异常" + e.toString());
                        socketStateCallback.onError(0, e.toString());
                    } finally {
                        try {
                            // Each close has its own try, so a failure closing the client socket
                            // still lets the server socket be closed.
                            if (mSocket != null) {
                                mSocket.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (mServerSocket != null) {
                                mServerSocket.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mSocket = null;
                        mServerSocket = null;
                    }
                }
            });
            serverThread.start();
        }
    }


    /**
     * 停止服务
     */
    public void stopServer() {
        // Runs on a new thread, so the caller never waits on the close.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Closing first is what stops the server: a loop blocked in accept would not
                // notice the flag alone.
                closeSocket();
                mIsWorking = false;
            }
        }.start();
    }

    private void closeSocket() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
