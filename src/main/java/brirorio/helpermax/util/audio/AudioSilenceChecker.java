/*
 * Detects silence in 16-bit PCM frames with hysteresis between a speaking state and a silent
 * state. A frame is quiet when fewer than 30% of its samples reach -80 or 80 or beyond. While
 * speaking, quiet frames return false until more than five come in a row, which switches to
 * silent. While silent, any loud frame switches back to speaking and returns false.
 */
package brirorio.helpermax.util.audio;

public class AudioSilenceChecker {
	private boolean m_SpeakingState = true;
	private int m_Consecutive = 0;
	private boolean _IsSpeaking = true;
	private float _HitPercent = 0.30f;
	private int _ConsecutiveThreshold = 5;
	private short _FrameThresholdMin = -80;
    private short _FrameThresholdMax = 80;
    public boolean getIsSpeaking(){return _IsSpeaking;}
    public float getHitPercent(){return _HitPercent;}
    public void setHitPercent(float value){_HitPercent=value;}
    private static AudioSilenceChecker instance;
    public static AudioSilenceChecker getInstance(){
        synchronized (AudioSilenceChecker.class) {
          if(instance == null){
            instance = new AudioSilenceChecker();
          }
        }
       return instance;
      }
    public boolean DetectSilence(short[] audioSamples){ //return true if silenced
		if (audioSamples == null || audioSamples.length == 0)
			return true;

		// Check threshold
		long thresholdCount = 0;
		for (int i = 0; i < audioSamples.length; i++) {
			if (audioSamples[i] <= _FrameThresholdMin
					|| audioSamples[i] >= _FrameThresholdMax) {
				thresholdCount++;
			}
		}
		// For example, 160 samples with 40 beyond the limits give 0.25, which is below 0.30, so
		// the frame is quiet.
		float percentage = (float) thresholdCount / audioSamples.length;
		boolean isSilence = percentage < _HitPercent;

		if (m_SpeakingState == true) {
			if (isSilence == true) {
				m_Consecutive++;
				// The strict comparison means the sixth quiet frame in a row is the first to
				// report silence.
				if (_ConsecutiveThreshold < m_Consecutive) {
					m_Consecutive = 0;
					m_SpeakingState = false;
					return true;
				}
				return false;
			}
			m_Consecutive = 0;
			return false;
		}

		if (isSilence == true) {
			m_Consecutive = 0;
			return true;
		}
		m_Consecutive = 0;
		m_SpeakingState = true;
		return false;
	}
}
