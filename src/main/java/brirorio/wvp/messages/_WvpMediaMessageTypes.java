/*
 * Integer codes for media payload formats (video, audio, picture, and many AMR and Speex audio
 * variants), numbered 1 to 25 with ALL set to 0xFF (255).
 */
package brirorio.wvp.messages;

public class _WvpMediaMessageTypes {
	public final static int NONE = 0;
	public final static int ALL = 0xFF;
	public final static int VIDEOH264 = 1;
	public final static int VIDEOMJPEG = 2;
	public final static int AUDIOG711 = 3;
	public final static int AUDIOAAC = 4;
	public final static int AUDIOPCM8K = 5;
	public final static int AUDIOPCM44K = 6;
	public final static int VIDEOH264_THUMBNAIL = 7;
	public final static int AUDIO = 8;
	/**
	 * The picture codes start at 10, so 9 is not assigned.
	 */
	public final static int PICTUREJPEG = 10;
	public final static int PICTUREPNG = 11;
	public final static int PICTUREBMP = 12;
	/**
	 * The AMR and Speex codes run in sequence from 13 to 25, one code for each variant.
	 */
	public final static int AudioAMR475 = 13;
	public final static int AudioAMR515 = 14;
	public final static int AudioAMR59 = 15;
	public final static int AudioAMR67 = 16;
	public final static int AudioAMR74 = 17;
	public final static int AudioAMR795 = 18;
	public final static int AudioAMR102 = 19;
	public final static int AudioAMR122 = 20;
	public final static int AudioSpeex4 = 21;
	public final static int AudioSpeex6 = 22;
	public final static int AudioSpeex8 = 23;
	public final static int AudioSpeex11 = 24;
	public final static int AudioSpeex15 = 25;
}
