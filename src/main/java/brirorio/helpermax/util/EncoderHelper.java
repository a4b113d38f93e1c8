/*
 * Turns the AppComm video settings into MediaCodec encoder parameters: target bitrate from the
 * preview pixel count, profile and level constants, frame rate, MIME type and a numeric encode
 * type. Every method is static and reads AppComm.videoSetting at call time, so results follow the
 * current settings. Both bitrate methods pick a base value by pixel-count band, scale it by
 * realBitratePercent, then by a quality-preference multiplier, and by 0.6 when mimeType is 1.
 */
package brirorio.helpermax.util;

import android.media.MediaCodecInfo;
import android.os.Build;

import brirorio.AppComm;

public class EncoderHelper {
	/**
	 * Bands compare area only, so 480x640 lands in the same band as 640x480. Within a band,
	 * avcProfile 0, 1 or 2 picks the base; any other profile leaves 0. Example: 640x480 is 307200
	 * pixels, which falls in the 640*480 band. avcProfile 1 with realBitratePercent 1.0 gives
	 * 734003, preference 2 multiplies by 1.5 to give 1101004, and mimeType 0 leaves that
	 * unchanged.
	 */
	public static int getBitrateOld(int mPreviewWidth, int mPreviewHeight) {
		int defaultBitrate = 0;
		// 按分辨率区间及avcProfile取基础码率，其他avcProfile取值时为0
		if ((mPreviewWidth * mPreviewHeight) <= (320 * 240)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (471859.2 * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (367001.6 * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (314572.8 * AppComm.videoSetting.realBitratePercent);
				break;
			}
		} else if ((mPreviewWidth * mPreviewHeight) <= (360 * 360)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (524288.0 * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (471859.2 * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (419430.4 * AppComm.videoSetting.realBitratePercent);
				break;
			}
		} else if ((mPreviewWidth * mPreviewHeight) <= (640 * 480)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (943718.4 * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (734003.2 * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (524288.0 * AppComm.videoSetting.realBitratePercent);
				break;
			}
		} else if ((mPreviewWidth * mPreviewHeight) <= (960 * 540)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (1572864.0 * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (1258291.2 * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (891289.6 * AppComm.videoSetting.realBitratePercent);
				break;
			}
		} else if ((mPreviewWidth * mPreviewHeight) <= (1280 * 720)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (2621440.0 * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (2097152f * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (1572864.0 * AppComm.videoSetting.realBitratePercent);
				break;
			}
		} else if ((mPreviewWidth * mPreviewHeight) <= (1920 * 1080)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (5242880f * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (4194304f * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (3145728f * AppComm.videoSetting.realBitratePercent);
				break;
			}

		} else if ((mPreviewWidth * mPreviewHeight) <= (2160 * 1440)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (8912896.0 * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (6815744.0 * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (5242880f * AppComm.videoSetting.realBitratePercent);
				break;
			}
		} else if ((mPreviewWidth * mPreviewHeight) <= (3840 * 2160)) {
			switch (AppComm.videoSetting.avcProfile) {
			case 0:
				defaultBitrate = (int) (20971520f * AppComm.videoSetting.realBitratePercent);
				break;
			case 1:
				defaultBitrate = (int) (16777216f * AppComm.videoSetting.realBitratePercent);
				break;
			case 2:
				defaultBitrate = (int) (12582912f * AppComm.videoSetting.realBitratePercent);
				break;
			}
		}
		// Preference values other than 0 to 2 keep the multiplier at 1.
		float percent = 1;
		switch (AppComm.videoSetting.videoQualityPrefrence) {
		case 0:
			percent = 0.5f;
			break;
		case 1:
			percent = 1.0f;
			break;
		case 2:
			percent = 1.5f;
			break;
		}
		float mPercent = 1;
		if (AppComm.videoSetting.mimeType == 1) {
			mPercent = 0.6f;
		}

		return (int) (defaultBitrate * percent * mPercent);
	}
	/**
	 * Uses the same bands as getBitrateOld but one base per band, ignoring avcProfile. Example:
	 * 1280x720 is 921600 pixels, which gives 2097152 at realBitratePercent 1. Preference 0 (×0.3)
	 * with mimeType 1 (×0.6) then gives about 377487.
	 */
	public static int getBitrate(int mPreviewWidth, int mPreviewHeight) {
		int defaultBitrate = 0;
		if ((mPreviewWidth * mPreviewHeight) <= (320 * 240)) {
				defaultBitrate = (int) (419430.4 * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (360 * 360)) {
				defaultBitrate = (int) (524288.0 * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (640 * 480)) {
				defaultBitrate = (int) (943718.4 * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (960 * 540)) {
				defaultBitrate = (int) (1258291.2 * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (1280 * 720)) {
				defaultBitrate = (int) (2097152f * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (1920 * 1080)) {
				defaultBitrate = (int) (3145728f * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (2160 * 1440)) {
				defaultBitrate = (int) (8388608f * AppComm.videoSetting.realBitratePercent);
		} else if ((mPreviewWidth * mPreviewHeight) <= (3840 * 2160)) {
				defaultBitrate = (int) (15728640f * AppComm.videoSetting.realBitratePercent);
		}
		float percent = 1;
		// This table differs from getBitrateOld's: 0 gives 0.3 and 2 gives 1.8, and unknown values
		// explicitly give 1.0.
		switch (AppComm.videoSetting.videoQualityPrefrence) {
		case 0:
			percent = 0.3f;
			break;
		case 1:
			percent = 1.0f;
			break;
		case 2:
			percent = 1.8f;
			break;
			default: percent = 1.0f;
		}
		float mPercent = 1;
		if (AppComm.videoSetting.mimeType == 1) {
			mPercent = 0.6f;
		}
		int ret = (int) (defaultBitrate * percent * mPercent);
		return ret;
	}
	/**
	 * 目前仅支持api24以上设置AvcProfile
	 * */
    public static int getAvcProfile(){
        // 以下为设置AVC配置模式
        int mAvcProfile = -1;
        // The test is strictly greater than 24, so API 24 and below return -1. An avcProfile
        // outside 0 to 2, or a mimeType other than 0 or 1, also returns -1.
        if (Build.VERSION.SDK_INT > 24) {
            if (AppComm.videoSetting.mimeType == 0) {

                switch (AppComm.videoSetting.avcProfile) {
                    case 0:
                        mAvcProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                        break;
                    case 1:
                        mAvcProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                        break;
                    case 2:
                        mAvcProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                        break;
                }
            } else if (AppComm.videoSetting.mimeType == 1) {
                // For mimeType 1 the HEVC Main profile is returned whatever avcProfile holds.
                mAvcProfile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
            }
        }
        return mAvcProfile;
    }

	/**
	 * Level 3.1 up to 1280*720 pixels and 4.1 above, again comparing area only.
	 */
	public static int getAvcLevel(int mPreviewWidth, int mPreviewHeight){
		int mAvcLevel;
		if ((mPreviewWidth * mPreviewHeight) <= (1280 * 720)) {
			mAvcLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
		} else {
			mAvcLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
		}
		return mAvcLevel;
	}

	/**
	 * Preference 0, 1 and 2 give 10, 15 and 25 fps; any other value gives 15.
	 */
	public static int getFps(){
		int fps = 15;
		switch (AppComm.videoSetting.videoQualityPrefrence) {
		case 0:
			fps = 10;
			break;

		case 1:
			fps = 15;
			break;

		case 2:
			fps = 25;
			break;
		}
		return fps;
	}

	/**
	 * Any mimeType other than 0 or 1 falls back to video/avc.
	 */
	public static String getSettingsMimeType(){
		String MIME_TYPE = "video/avc";
		if (AppComm.videoSetting.mimeType == 0) {
			MIME_TYPE = "video/avc";
		}else if (AppComm.videoSetting.mimeType == 1) {
			MIME_TYPE = "video/hevc";
		}
		return MIME_TYPE;
	}

	/**
	 * mimeType 0 maps to 1 and mimeType 1 maps to 26; anything else gives 1.
	 * getMimeTypeByVideoEncodeType below maps these numbers back, treating unknown types as
	 * video/avc.
	 */
	public static int getVideoEncodeType(){
		int type = 1;
		if (AppComm.videoSetting.mimeType == 0) {
			type = 1;
		}else if (AppComm.videoSetting.mimeType == 1) {
			type = 26;
		}
		return type;
	}
	public static String getMimeTypeByVideoEncodeType(int type) {
		String MIME_TYPE = "video/avc";
		if (type == 1) {
			MIME_TYPE = "video/avc";
		} else  if (type == 26) {
			MIME_TYPE = "video/hevc";
		}
		return MIME_TYPE;
	}

}
