/*
 * Reads and raises a stream's volume through the system AudioManager, fetching it again from the
 * given context on each call.
 */
package brirorio.helpermax.util.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * 主要完成对声音的一些管理
 * 
 *
 */
public class AudioHelper {

	private static AudioManager am;

	/**
	 * 判断当前是的音量是否为最大值
	 * 
	 * @param streamType
	 *            声音类型，如果是作为警报提示使用，设置为AudioManager.STREAM_RING
	 * @return
	 */
	public static boolean isNowMaxVolume(Context context, int streamType) {
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int value = am.getStreamVolume(streamType);
		int max = am.getStreamMaxVolume(streamType);
		// True only when the stream is at its own maximum, which differs by stream type.
		return value == max;
	}

	/**
	 * 提升音量到最大，音量类型 为，streamType
	 * 
	 * @param streamType
	 *            声音类型，如果是作为警报提示使用，设置为AudioManager.STREAM_RING
	 */
	public static void raiseVolumeToMax(Context context, int streamType) {
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int streamMaxVolume = am.getStreamMaxVolume(streamType);
		// FLAG_PLAY_SOUND makes the system play a sound when the volume changes.
		am.setStreamVolume(streamType, streamMaxVolume,
				AudioManager.FLAG_PLAY_SOUND);
	}

}
