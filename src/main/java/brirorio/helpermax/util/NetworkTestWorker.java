package brirorio.helpermax.util;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.wvp.messages40.FecPackage;
import brirorio.wvp.messages40.NetworkTestBeginResponse;
import brirorio.wvp.messages40.NetworkTestEndResponse;
import brirorio.wvp.messages40.WvpMessage;

public class NetworkTestWorker implements WvpChannel.IChannelEventCallback
{
	private static final String TAG = "NetworkTestWorker";
	
	/**
	 * A "." in the begin reply means the login service address is reused.
	 */
	private String m_testAddress;
	private int m_udpPort;
	private String m_testID;
	/**
	 * Byte count reported by the server in the end reply, and the numerator of the bitrate
	 * calculation.
	 */
	private long m_totalReceivedBytes;
	
	/**
	 * Written by the reply thread and read in the generator loop; clearing it ends that loop at
	 * its next check.
	 */
	private volatile boolean m_isWorking;
	private UdpSender m_udpSender;
	
	/**
	 * Counts queued packets of 1 KB each, so the value is in KB. It is reset when sending starts.
	 */
	private long m_totalSendBytes;
	/**
	 * Shared queue: the generator thread fills it and the UdpSender takes from it.
	 */
	private MyLinkedBlockingQueue m_testDataQueue = new MyLinkedBlockingQueue();
	/**
	 * 发送数据的间隔
	 */
	private final int TIME_INTERVAL = 40;

	/**
	 * 设置的带宽
	 */
	private long m_bitrate;

	private int m_udpDataLength;

	/**
     * 发送开始时间
     */
	private long m_udpSendStartTime;

	/**
     * 发送停止时间
     */
	private long m_udpSendStopTime;
	
	/**
	 * 发送p帧数据包大小
	 */
	private int pFrameSize;

	/**
	 * 发送I帧数据包大小
	 */
	private int iFrameSize;

	/**
	 * Tick counter used both for the I/P choice and for the pacing schedule; it is reset by
	 * startSendUdpData.
	 */
	private int times;

	public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage)
	{
		// 1114 carries the begin reply and 1116 the end reply, as the casts below show.
		switch(wvpMessage.messageType)
		{
		case 1114:
			NetworkTestBeginResponse response = (NetworkTestBeginResponse) wvpMessage;
			if (response.resultCode == 1)
			{				
				//如果testAddress是'.',则使用设置的服务器IP
				if (".".equals(response.testAddress))
				{
					m_testAddress = AppComm.loginSettings.serviceAddress;
				}
				//使用服务器返回的IP进行监测
				else
				{
					m_testAddress = response.testAddress;
				}			
				
				m_testID = response.testID;
				m_udpPort = response.testPort;				
				
				// If setup throws, the trace is printed and no data is sent.
				try {
					startSendUdpData();		//开始发送UDP数据
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			break;

		case 1116:
			NetworkTestEndResponse r = (NetworkTestEndResponse) wvpMessage;
			if (r.resultCode == 1)
			{
				m_totalReceivedBytes = r.totalReceiveBytes;				
				
				//到达这里以后，表示网络测试结束了，可以进行码率控制了
				stopSendUdpData();
				
				// Runs after stopSendUdpData so that the stop time used for the elapsed time is
				// already set.
				calculateRealBitratePercentage();
				
				LogUtil.e(TAG, "SEND(单位Byte):" + m_totalSendBytes*1024 + "RECEIVE(单位Byte):" + m_totalReceivedBytes);
			}
			else
			{
				stopSendUdpData();
			}
			break;
		}		
	}

	
	public void onSendMessage(WvpChannel channel, byte[] data)
	{
		
		
		
	}

	
	public void onClosed(WvpChannel channel, int closeReason)
	{
		
		
		
	}

	
	public void onError(WvpChannel channel, Exception err)
	{
		
		
		
	}
	
	/**
	 * 通过WVP发送TCP通道的网络测试请求,用以获取必要的信息，从而进行UDP上的网络测试
	 */
	private void networkTestBegin()
	{
		// The request runs off the caller's thread, and its reply comes back through onReadMessage
		// on this object.
		Thread testThread = new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					AppComm.newCoreUtil.networkTestBeginRequest(AppComm.loginSettings.serviceAddress, 
							AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, NetworkTestWorker.this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}				
			}
		};
		
		testThread.start();
	}
	
	/**
	 * 结束网络测试
	 */
	private void networkTestEnd()
	{
		Thread testThread = new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					AppComm.newCoreUtil.networkTestEndRequest(AppComm.loginSettings.serviceAddress, 
							AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, m_testID, NetworkTestWorker.this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}				
			}
		};
		
		testThread.start();
	}
	
	/**
	 * 开始发送UDP数据
	 * @throws Exception 
	 */
	private void startSendUdpData() throws Exception
	{
		times = 0;
		m_totalSendBytes = 0;
		//设置工作状态为true
		m_isWorking = true;
		
		//创建发送线程，它会开始从队列中取出数据再进行发送
		m_udpSender = new UdpSender(AppComm.getUdpSocket(m_udpPort, m_testAddress), m_testDataQueue,
				0, Defines.getDefaultKey(), m_testAddress, m_udpPort);

		//新开一个线程向队列里放数据
		startGenerateUdpDataThread();

		//开始发送
		m_udpSender.start();
	}
	

	/**
     * 停止UDP发送
     */
	private void stopSendUdpData() {
		m_isWorking = false;
		// The stop time ends the interval used in calculateRealBitratePercentage.
		m_udpSendStopTime = System.currentTimeMillis();
		m_udpSender.stopMe();
    }

	/**
     * 开启生成UDP数据的线程
     */
	private void startGenerateUdpDataThread()
	{
		/**
		 * udp包大小1kb
		 */
		byte[] data = new byte[1024];

		m_udpSendStartTime = System.currentTimeMillis();
		//开启线程，每个间隔向队列里放一帧的数据包
		new Thread()
		{
			@Override
			public void run() {
				super.run();
				while (m_isWorking) {
					//构造一个数据包
					FecPackage fecPackage = new FecPackage(4, data);
					//I帧组播包
					if(times%25==0){
						for (int i = 0; i < iFrameSize; i++) {
							m_testDataQueue.offer(fecPackage.toBytes());
							m_totalSendBytes += 1;
						}
					}
					//P帧组播包
					else{
						for (int i = 0; i < pFrameSize; i++) {
							m_testDataQueue.offer(fecPackage.toBytes());
							m_totalSendBytes += 1;
						}
					}
					//记录发送次数，用以区分I帧和P帧
					times++;
					// Waits against an absolute schedule, start + times*40 ms, so late ticks do
					// not add up. For example, after the third tick it waits until 120 ms have
					// passed since start, and it does not sleep at all if it is already behind.
					while (System.currentTimeMillis() - m_udpSendStartTime < times * TIME_INTERVAL) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();

	}


	private void calculateRealBitratePercentage() {
		long testTime = m_udpSendStopTime - m_udpSendStartTime;
		// Received bytes are converted to bits per second and scaled by 0.8. For example,
		// 1,000,000 bytes in 4000 ms gives 1,600,000. Against 2,097,152 that is a ratio of about
		// 0.76, and the ratio is capped at 1.
		long testBitrate = (long) (m_totalReceivedBytes * 8 * 0.8 * 1000 / testTime);
		LogUtil.e(TAG, "testTime:" + testTime + "times:" + times + "testBitrate:" + testBitrate + "setBitrate:" + m_bitrate);
		LogUtil.e(TAG, "pFrameSize(KB):" + pFrameSize + "iFrameSize(KB):" + iFrameSize);
		AppComm.videoSetting.realBitratePercent = Math.min(1f, (float) testBitrate / m_bitrate);
		AppComm.videoSetting.save();
	}

	public void startNetworkTest(int previewWidth, int previewHeight) {
		//设置带宽
		if(previewWidth*previewHeight<=320*240){
			m_bitrate = 1024*1024;
		}else if(previewWidth*previewHeight<=640*480){
			m_bitrate = 2*1024*1024;
		}else if(previewWidth*previewHeight<=1280*720){
			m_bitrate = 4*1024*1024;
		}else if(previewWidth*previewHeight<=1920*1080){
			m_bitrate = 8*1024*1024;
		}else{
			m_bitrate = 16*1024*1024;
		}
		networkTestBegin();
		//平均每帧1.5倍冗余算出来的具体包数
		pFrameSize = (int) (1.5 *m_bitrate*1.0/27/8/1024);
		iFrameSize = (int) (3 *m_bitrate*1.5/27/8/1024);
	}


	public void stopNetworkTest() {
		// The received count is only reset when a test is running; send counters are reset when
		// sending starts. The end request itself runs on its own thread.
		if(m_isWorking) {
			networkTestEnd();
			m_totalReceivedBytes = 0;
		}
	}
}
