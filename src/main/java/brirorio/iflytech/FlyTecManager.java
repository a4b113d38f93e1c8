/*
 * Wraps the speech SDK so one shared object does offline wake-up, two kinds of recognition and
 * offline speech synthesis. activeFlyTec registers the app with the SDK and writes a BNF grammar
 * file; init then creates the wake-up, recognizer and synthesizer engines and compiles that
 * grammar. One recognizer serves two modes. startListen uses the local grammar with the device
 * microphone, while the stream mode sends caller-supplied PCM chunks from a background thread to
 * the cloud engine. Recognized text goes to FlyTecCommandParser, and spoken replies are queued so
 * a new one waits for the current one to finish. A static initialized flag, cleared on any init or
 * grammar failure, gates every start method.
 */
package brirorio.iflytech;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.brirorio.helpermaxsdk.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import brirorio.AppComm;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.iflytech.entity.Command;
import brirorio.iflytech.util.FucUtil;
import brirorio.iflytech.util.JsonParser;
import brirorio.iflytech.util.XmlParser;

/**
 * Every public entry point except stopWakeUp, release, destory and the queue helpers returns at
 * once while the voice assistant setting is off; init and startWakeUp also require initialized to
 * still be true.
 */
public class FlyTecManager {
    private static final String TAG = "FlyTecManager";
    /**
     * Shared instance reached by getInstance; static updateGrammer also uses it to rebuild the
     * grammar.
     */
    private static FlyTecManager flyTecManager;
    //唤醒门限值
    private int curThresh = 1450;
    //是否保持继续唤醒
    private String keep_alive = "1";
    //联网唤醒模式
    private String ivwNetMode = "0";

    /**
     * Starts true and is only ever set to false, by an init error, a grammar build error or a
     * failed grammar callback. Nothing in this class sets it back, so after one failure every
     * start method does nothing.
     */
    private static boolean initialized = true;


    // 语音唤醒对象
    private VoiceWakeuper mWakeUper;
    // 语音识别
    private SpeechRecognizer mSpeechRecognizer;
    // 语音合成
    private SpeechSynthesizer mTts;

    /**
     * 需要保存的一些数据
     */
    public static String voicerLocal = "xiaoyan";
    /**
     * Unbounded queue of texts waiting to be spoken; it is drained one item at a time from the
     * default synthesis listener's completion callback.
     */
    public LinkedBlockingQueue<String> speakContentQueue = new LinkedBlockingQueue<>();

    /**
     * Set and cleared only by the default synthesis listener, so playback started with a caller's
     * own listener never marks this true.
     */
    private boolean isSpeaking;
    /**
     * Time of the last accepted startSpeak call, used with lastSpeakContent for the one-second
     * duplicate filter.
     */
    private long lastSpeakTime;

    /**
     * Chunks are dropped silently unless stream listening is on; put never blocks because
     * pcmDataQueue is unbounded.
     */
    public void inQueuePcmData(byte[] pcmData) throws InterruptedException {
        if (isStreamListening) {
            pcmDataQueue.put(pcmData);
        }
    }

    /**
     * Consumer for pcmDataQueue: it opens a new cloud session when the previous one has ended and
     * otherwise feeds each chunk to the recognizer.
     */
    class MyStreamListenThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The identity check lets an older thread exit once startStreamListenT has replaced
            // it, even though isStreamListening is still true.
            while (isStreamListening && streamListenThread == this) {
                try {
                    // Blocks until a chunk arrives; stopStreamListenT interrupts this wait so the
                    // loop can notice isStreamListening is false and exit.
                    byte[] data = pcmDataQueue.take();
                    // True on the first chunk after startStreamListenT and again after the
                    // recognizer reports end of speech. For example, about 1000 ms of silence ends
                    // the session (vad_eos), and the next chunk starts a fresh one.
                    if (isEndOfSpeech) {
                        //发送下一次识别请求
                        startStreamListen();
                        isEndOfSpeech = false;
                        // The chunk that triggered the restart is discarded with any backlog, so
                        // the new session only receives audio that arrives after it starts.
                        pcmDataQueue.clear();
                    } else {
                        if (mSpeechRecognizer != null && mSpeechRecognizer.isListening()) {
                            mSpeechRecognizer.writeAudio(data, 0, data.length);
                        } else {
                            // The recognizer is not yet listening, so this chunk is dropped rather
                            // than written.
                            sleep(1);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Written by caller threads and read by the consumer thread, hence volatile.
     */
    private volatile boolean isStreamListening;
    /**
     * The thread currently allowed to consume audio; replacing it makes any earlier thread stop.
     */
    private volatile Thread streamListenThread;

    /**
     * Setting isEndOfSpeech before the thread starts makes its first chunk open a recognition
     * session rather than write audio.
     */
    public void startStreamListenT() {
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            return;
        }
        // Must come before the thread starts so the first chunk it takes opens a session.
        isEndOfSpeech = true;
        isStreamListening = true;
        streamListenThread = new MyStreamListenThread();
        streamListenThread.start();
    }

    /**
     * Stops the session and empties the queue after the thread is told to exit, so no stale audio
     * is left for the next start.
     */
    public void stopStreamListenT() {
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            return;
        }
        isStreamListening = false;
        if (streamListenThread != null) {
            // Wakes the consumer if it is blocked in take.
            streamListenThread.interrupt();
        }
        isEndOfSpeech = true;
        stopStreamListen();
        pcmDataQueue.clear();
    }

    /**
     * Flipped by the recognizer listener (false on begin, true on end) and read by the consumer
     * thread.
     */
    private volatile boolean isEndOfSpeech = true;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static FlyTecManager getInstance() {
        if (flyTecManager == null) {
            flyTecManager = new FlyTecManager();
        }
        return flyTecManager;
    }

    /**
     * Must follow activeFlyTec, which registers the app and writes the grammar file that
     * buildGrammer reads.
     */
    public void init(Context context, StateCallback stateCallback) {
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            return;
        }
        // Stored before the engines are created because the init listener reports failures through
        // this callback.
        mStateCallback = stateCallback;

        mContext = context;

        // 1.创建 WakeuperListener 对象
        mWakeUper = VoiceWakeuper.createWakeuper(context, mInitListener);
        // 创建语音识别对象
        mSpeechRecognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
        // 创建语音合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, mInitListener);
        // Local listen parameters are set only when the grammar build call itself returned 0; a
        // later asynchronous failure is reported through grammarListener instead.
        if (buildGrammer()) {
            setListenParam();
        }
        // Synthesis is configured even when the grammar fails, though a failed build clears
        // initialized and so blocks startSpeak anyway.
        setSpeechParam();
    }

    //设置唤醒
    public void startWakeUp() {
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            return;
        }
        // Fetches the wake-up engine the SDK holds, which init created; before init this is null
        // and only an error is logged.
        mWakeUper = VoiceWakeuper.getWakeuper();
        if (initialized && mWakeUper != null) {
            // Cleared so a result string left from an earlier wake-up is not kept.
            resultString = "";
            // 清空参数
            mWakeUper.setParameter("params", null);
            // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
            mWakeUper.setParameter("ivw_threshold", "0:" + curThresh);
            // 设置唤醒模式
            mWakeUper.setParameter("sst", "wakeup");
            // 设置持续进行唤醒
            mWakeUper.setParameter("keep_alive", keep_alive);
            // 设置联网唤醒模式
            mWakeUper.setParameter("ivw_net_mode", ivwNetMode);
            // 设置唤醒资源路径
            String resPath = getWakeUpResource();
            // The threshold set above uses the form "0:1450", so only wake word id 0 in this
            // resource gets a threshold.
            mWakeUper.setParameter("ivw_res_path", resPath);
            mWakeUper.setParameter("ivw_audio_path", Environment.getExternalStorageDirectory().getPath() + "/msc/ivw.wav");
            //唤醒录音
            mWakeUper.setParameter("audio_format", "wav");
            // Results arrive in mWakeuperListener, which passes the word id to the StateCallback.
            mWakeUper.startListening(mWakeuperListener);
        } else {
            LogUtil.e(TAG, "获取讯飞语音唤醒对象失败");
        }
    }

    //停止唤醒
    public void stopWakeUp() {
        // Looks the engine up again instead of trusting the field, so it works even if init never
        // ran.
        mWakeUper = VoiceWakeuper.getWakeuper();
        if (mWakeUper != null) {
            mWakeUper.stopListening();
        }
    }

    /**
     * Grammar text last read from the SD card by buildGrammer.
     */
    private String mLocalGrammar = null;

    private Context mContext;

    /**
     * 识别引擎类型
     */
    private String mEngineType = "local";
    /**
     * Shared by buildGrammer and setListenParam so the recognizer finds the grammar it compiled.
     */
    private String grmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/test";

    /**
     * 离线语法识别参数设置
     */
    private final String GRAMMAR_TYPE_BNF = "bnf";
    /**
     * Last SDK return code, shared by buildGrammer, startListen and startStreamListen; 0 means
     * success.
     */
    int ret = 0;// 函数调用返回值

    /**
     * 识别结果格式
     */
    private String mResultType = "json";
    /**
     * Unbounded buffer of PCM chunks between inQueuePcmData and the stream thread.
     */
    private LinkedBlockingQueue<byte[]> pcmDataQueue = new LinkedBlockingQueue<>();
    /**
     * 初始化Grammar并开始构建
     */
    private boolean buildGrammer() {
        // Stays false when the recognizer does not exist yet, for example when updateGrammer runs
        // before init.
        boolean result = false;
        if (mSpeechRecognizer != null) {
            //读取离线语法本地路径
            mLocalGrammar = FucUtil.readFileFromSDCard(mContext, Environment.getExternalStorageDirectory() + "/brirorio/flytec/grammer/call.bnf", "utf-8");
            // Reads the file that updateGrammer wrote, so the grammar always reflects the last
            // contact and command lists saved.
            mContent = new String(mLocalGrammar);
            // 清空参数
            mSpeechRecognizer.setParameter("params", null);
            // 设置参数
            mSpeechRecognizer.setParameter("text_encoding", "utf-8");
            // 设置引擎类型
            mSpeechRecognizer.setParameter("engine_type", mEngineType);
            //设置语法构建路径
            mSpeechRecognizer.setParameter("grm_build_path", grmPath);
            // Builds with the same engine type, build path and resource as setListenParam, which a
            // later local session needs in order to load grammar "call".
            mSpeechRecognizer.setParameter("asr_res_path", getRecognizeResourcePath());

            // A nonzero code means the build request was rejected at once; otherwise the outcome
            // arrives later in grammarListener.
            if ((ret = mSpeechRecognizer.buildGrammar(GRAMMAR_TYPE_BNF, mContent, grammarListener)) != 0) {
                LogUtil.e(TAG, "语法构建失败,错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                result = false;
                // Blocks all later wake-up, recognition and synthesis starts.
                initialized = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reports the result of an accepted asynchronous build; a failure here also disables the
     * manager.
     */
    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null) {
                LogUtil.e(TAG, "语法构建成功：" + grammarId);
            } else {
                LogUtil.e(TAG, "语法构建失败,错误码：" + error.getErrorCode());
                initialized = false;
            }
        }
    };
    /**
     * Grammar text passed to buildGrammar, copied from mLocalGrammar.
     */
    String mContent;

    /**
     * Handles wake-up results, errors and events from startWakeUp.
     */
    private WakeuperListener mWakeuperListener = new WakeuperListener() {

        @Override
        public void onResult(WakeuperResult result) {
            try {
                // The result is JSON whose id field selects the wake word; the other fields are
                // only copied into a readable summary.
                String text = result.getResultString();
                JSONObject object;
                object = new JSONObject(text);
                StringBuffer buffer = new StringBuffer();
                buffer.append("【RAW】 " + text);
                buffer.append("\n");
                buffer.append("【操作类型】" + object.optString("sst"));
                buffer.append("\n");
                buffer.append("【唤醒词id】" + object.optString("id"));
                buffer.append("\n");
                buffer.append("【得分】" + object.optString("score"));
                buffer.append("\n");
                buffer.append("【前端点】" + object.optString("bos"));
                buffer.append("\n");
                buffer.append("【尾端点】" + object.optString("eos"));
                resultString = buffer.toString();
                // The callback set by init receives the numeric wake word id and the summary text.
                mStateCallback.onWakeUp(Integer.parseInt(object.optString("id")), resultString);
            } catch (JSONException e) {
                resultString = "结果解析出错";
                e.printStackTrace();
            }

        }

        @Override
        public void onError(SpeechError error) {
            LogUtil.e(TAG, "wakeUpListener" + error.getErrorDescription() + ",code:" + error.getErrorCode());
            // Also posts the error text on the EventBus, with the code shown, for other parts of
            // the app.
            EventBus.getDefault().post(new EventBusMsg(3000, error.getErrorDescription() + ",code:" + error.getErrorCode()));
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            // 唤醒音频事件
            if (21003 == eventType) {
                byte[] data = obj.getByteArray("data");
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    };

    /**
     * Summary text of the last wake-up, or an error note when its JSON could not be parsed.
     */
    private String resultString;

    /**
     * 识别监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            LogUtil.e(TAG, "当前正在说话，音量大小：" + volume + "数据长度" + data.length);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Empty or null results are only logged.
            if (null != result && !TextUtils.isEmpty(result.getResultString())) {
                LogUtil.d(TAG, "recognizer result json：" + result.getResultString());
                if (mResultType.equals("json")) {
                    // parseResult returns the text of all partial results so far, so the command
                    // parser sees the growing utterance on each call, not just the newest piece.
                    String rawResult = parseResult(result);
                    FlyTecCommandParser.excuteCommand(rawResult);

                    LogUtil.d(TAG, "recognizer result：" + rawResult);
                    // The buffer is cleared only on the final piece, so the next utterance starts
                    // from empty.
                    if (isLast) {
                        mIatResults.clear();
                    }
                } else if (mResultType.equals("xml")) {
                    XmlParser.parseNluResult(result.getResultString());
                } else {
                    String jsonResult = result.getResultString();
                }
            } else {
                LogUtil.d(TAG, "recognizer result : null");
            }
        }

        @Override
        public void onEndOfSpeech() {
            LogUtil.e(TAG, "结束说话");
            // Lets the stream thread start a fresh session on its next chunk.
            isEndOfSpeech = true;
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtil.e(TAG, "开始说话");
            // Keeps the stream thread writing audio to the current session.
            isEndOfSpeech = false;
        }

        @Override
        public void onError(SpeechError error) {
            LogUtil.e(TAG, "onError Code：" + error.getErrorCode());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };


    /**
     * Local grammar mode with the device microphone; clearing params first removes stream-mode
     * settings such as audio_source and the cloud engine.
     */
    private void setListenParam() {
        // 清空参数
        mSpeechRecognizer.setParameter("params", null);
        // 设置引擎类型
        mSpeechRecognizer.setParameter("engine_type", mEngineType);
        //设置识别资源路径和语法构建路径
        mSpeechRecognizer.setParameter("asr_res_path", getRecognizeResourcePath());
        mSpeechRecognizer.setParameter("grm_build_path", grmPath);
        // Must stay "json" for recognizer results to reach parseResult and the command parser.
        mSpeechRecognizer.setParameter("result_type", mResultType);
        //设置使用的语法
        mSpeechRecognizer.setParameter("local_grammar",
                "call");
        //设置识别的门限值
        mSpeechRecognizer.setParameter("mixed_threshold", "30");
        mSpeechRecognizer.setParameter("audio_format", "wav");
        mSpeechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/asr.wav");
    }

    /**
     * Cloud dictation fed by writeAudio; clearing params first removes the local grammar settings
     * left by setListenParam.
     */
    private void setStreamListenParam() {
        // 清空参数
        mSpeechRecognizer.setParameter("params", null);
        // 设置引擎类型
        mSpeechRecognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mSpeechRecognizer.setParameter("result_type", mResultType);
        // 设置语言
        mSpeechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        mSpeechRecognizer.setParameter("accent", "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mSpeechRecognizer.setParameter("vad_bos", "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mSpeechRecognizer.setParameter("vad_eos", "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mSpeechRecognizer.setParameter("asr_ptt", "0");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mSpeechRecognizer.setParameter("audio_format", "wav");
        // Each session's audio is saved to this fixed path, so the next session overwrites it.
        mSpeechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
        //音频源设为-1，音频数据通过writeAudio写入
        mSpeechRecognizer.setParameter("audio_source", "-1");
    }


    /**
     * Called only from the stream thread. It resets parameters each time because startListen may
     * have switched the shared recognizer to local mode.
     */
    private void startStreamListen() {
        if (initialized && mSpeechRecognizer != null) {
            setStreamListenParam();
            // Ends any running session, local or stream, before starting a new one.
            if (mSpeechRecognizer.isListening()) {
                mSpeechRecognizer.stopListening();
            }
            // When the first start throws, a second attempt is made once; an exception from that
            // one is not caught.
            try {
                ret = mSpeechRecognizer.startListening(mRecognizerListener);
            } catch (Exception e) {
                ret = mSpeechRecognizer.startListening(mRecognizerListener);
            }
            if (ret != 0) {
                LogUtil.e(TAG, "识别失败,错误码: "
                        + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    }

    private void stopStreamListen() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
        }
    }

    /**
     * A null listener falls back to the default one, which passes results to the command parser.
     */
    public void startListen(RecognizerListener recognizerListener) {
        if (initialized && mSpeechRecognizer != null) {
            // Reapplies local parameters in case the stream mode last configured the recognizer.
            setListenParam();
            if (recognizerListener != null) {
                ret = mSpeechRecognizer.startListening(recognizerListener);
            } else {
                ret = mSpeechRecognizer.startListening(mRecognizerListener);
            }

            if (ret != 0) {
                LogUtil.e(TAG, "识别失败,错误码: " + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    }

    public void stopListen() {
        if (mSpeechRecognizer != null) {
            // Any session in progress is cancelled; the recognizer stays for the next startListen.
            mSpeechRecognizer.cancel();
        }
    }


    /**
     * Offline synthesis using the voice named by voicerLocal; changing that static value takes
     * effect only when this runs again, on init or when mTts is recreated.
     */
    private void setSpeechParam() {
        if (mTts != null) {
            // 清空参数
            mTts.setParameter("params", null);

            //设置合成引擎
            mTts.setParameter("engine_type", "purextts");
            //设置发音人资源路径
            mTts.setParameter("tts_res_path", getSpeechResourcePath());


            //设置发音人
            mTts.setParameter("voice_name", voicerLocal);
            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume", "50");

            //设置播放器音频流类型
            mTts.setParameter("stream_type", "3");
            // 设置播放合成音频打断音乐播放
            mTts.setParameter("request_audio_focus", "true");
            // Each utterance is saved to one fixed file, which the next one overwrites.
            mTts.setParameter("audio_format", "wav");
            mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
        }
    }

    /**
     * Text of the last accepted startSpeak call, compared for the one-second duplicate filter.
     */
    private String lastSpeakContent = "";

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // Marks playback busy so startSpeak with isContinuesSpeak queues new text instead of
            // starting it.
            isSpeaking = true;
            LogUtil.e(TAG, "开始播放");
        }

        @Override
        public void onSpeakPaused() {
            LogUtil.e(TAG, "暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            LogUtil.e(TAG, "继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }


        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }


        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                LogUtil.e(TAG, "播放完成");
            } else if (error != null) {
                LogUtil.e(TAG, error.getPlainDescription(true));
            }
            // Cleared for both success and error, so the queue keeps moving after a failed
            // utterance.
            isSpeaking = false;
            // 当前任务完成以后，检查下一个
            if (speakContentQueue.size() > 0) {
                // Reset so a queued text equal to the one just played is not dropped by the
                // one-second duplicate filter.
                lastSpeakContent = "";
                try {
                    // The next queued text is spoken with the default listener, so its completion
                    // pulls the following one.
                    startSpeak(speakContentQueue.take(), true, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * isContinuesSpeak queues the text while something is playing; otherwise it starts at once.
     * Only the default listener drains the queue when playback finishes.
     */
    public void startSpeak(String content, boolean isContinuesSpeak, SynthesizerListener listener) {

        // 1秒内重复的内容不再播放
        if (content.equals(lastSpeakContent)) {
            // Example: the same text at t=0 and t=600 ms is dropped the second time; at t=1200 ms
            // it plays again.
            if (System.currentTimeMillis() - lastSpeakTime < 1000) {
                return;
            }
        }
        // Updated before any later check, so even queued or skipped text resets the one-second
        // window.
        lastSpeakTime = System.currentTimeMillis();
        lastSpeakContent = content;
        // Recreates the synthesizer after release has destroyed it; it needs mContext, so init
        // must have run once.
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(mContext, mInitListener);
            setSpeechParam();
        }
        if (initialized && mTts != null) {
            // Queued text waits for the default listener's onCompleted, since only that listener
            // drains the queue.
            if (isSpeaking && isContinuesSpeak) {
                speakContentQueue.add(content);
                lastSpeakContent = content;
                return;
            }
            int code;
            // A caller's listener replaces the default, so isSpeaking and the queue are not
            // updated for this utterance.
            if (listener != null) {
                code = mTts.startSpeaking(content, listener);
            } else {
                code = mTts.startSpeaking(content, mTtsListener);
            }
            if (code != 0) {
                LogUtil.e(TAG, "语音合成失败,错误码: " + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    }

    /**
     * Drops pending texts; the utterance now playing continues.
     */
    public void clearSpeakQueue() {
        speakContentQueue.clear();
    }

    /**
     * Adds text without starting playback; it is spoken only after a later default-listener
     * completion.
     */
    public void addSpeakQueue(String context) {
        speakContentQueue.add(context);
    }

    /**
     * Blocks until a text is queued, then removes and returns the oldest one, not the most recent.
     */
    public String getLastSpeakQueue() throws InterruptedException {
        String context = speakContentQueue.take();
        return context;
    }

    public void stopSpeak() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    /**
     * Points at the offline recognition resource bundled in the app assets.
     */
    private String getRecognizeResourcePath() {
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets,
                "asr/common.jet"));
        return tempBuffer.toString();
    }

    /**
     * Joins the common synthesis resource and the voice file with ";". For example, voicerLocal
     * "xiaoyan" loads xtts/common.jet and xtts/xiaoyan.jet.
     */
    private String getSpeechResourcePath() {
        //合成通用资源
        StringBuffer tempBuffer2 = new StringBuffer();
        tempBuffer2.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets,
                "xtts/common.jet"));
        tempBuffer2.append(";");
        tempBuffer2.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets,
                "xtts/" + voicerLocal + ".jet"));
        return tempBuffer2.toString();
    }

    private String getWakeUpResource() {
        // The wake-up resource file in assets is named after the app id string.
        String resPath = ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + mContext.getString(R.string.flytec_app_id) + ".jet");
        return resPath;
    }

    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "init() code = " + code);
            if (code != 0) {
                LogUtil.e(TAG, "初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                // Shared by all three engines created in init, so a failure in any one disables
                // the whole manager and notifies the StateCallback.
                initialized = false;
                mStateCallback.onError(code, "讯飞语音初始化失败：code：" + code);
            }
        }
    };

    /**
     * 录音听写结果文本缓存
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();


    /**
     * Wake-up stops listening; recognition and synthesis are torn down here. init must run again
     * before any of them can be used.
     */
    public void release() {
        // Sessions are stopped before the engines are destroyed.
        stopWakeUp();
        stopListen();
        stopSpeak();
        if (mSpeechRecognizer != null) {
            // mSpeechRecognizer and mTts are destroyed but not set to null; startSpeak recreates
            // the synthesizer only when mTts is null.
            mSpeechRecognizer.destroy();
        }
        if (mTts != null) {
            mTts.destroy();
        }
    }


    /**
     * Destroys the SpeechUtility that activeFlyTec created, so activeFlyTec must run again before
     * any engine is created.
     */
    public void destory() {
        //退出时释放连接
        SpeechUtility.getUtility().destroy();
    }

    /**
     * Implemented by the owner passed to init.
     */
    public interface StateCallback {
        /**
         * wakeUpWord is the id field of the wake-up result, parsed as an int.
         */
        void onWakeUp(int wakeUpWord, String result);

        void onError(int code, String message);
    }

    private StateCallback mStateCallback;

    /**
     * Must run before init: it creates the SDK utility that the engines depend on and writes the
     * grammar file init compiles.
     */
    public static void activeFlyTec(Context context) {
        // 初始化讯飞语音引擎，参数间使用“,”分隔
        StringBuffer param = new StringBuffer();
        // Parameters are comma-separated key=value pairs, for example
        // "appid=<id>,engine_mode=msc".
        param.append("appid=" + context.getString(R.string.flytec_app_id));
        param.append(",");
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(context, param.toString());

        List<UserInfo> list = new ArrayList<>();

        for (int i = 0; i < 1000; i++) {
            UserInfo userInfo = new UserInfo();
            userInfo.setDisplayName("周云" + i);
            list.add(userInfo);
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setDisplayName("周云");

        // Null lists write the built-in contact list; buildGrammer does nothing yet because init
        // has not created the recognizer.
        updateGrammer(null, null);
        LogUtil.e(TAG, "初始化引擎:" + param.toString());
    }

    /**
     * Synchronized on the class so two updates cannot interleave their writes to the one grammar
     * file.
     */
    public synchronized static void updateGrammer(List<UserInfo> userList, List<GroupInfo> groupList) {
        String grammerPath = Environment.getExternalStorageDirectory() + "/brirorio/flytec/grammer/call.bnf";
        // Creates the grammar folder first so the file can be created and written.
        FileUtil.checkExistAndMKDir(Environment.getExternalStorageDirectory() + "/brirorio/flytec/grammer/");
        File file = new File(grammerPath);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        StringBuffer contacts = new StringBuffer();

        // Only when both lists are null is the fixed list used; an empty list takes the else
        // branch.
        if (userList == null && groupList == null) {
            contacts.append("周云|孙浩然1|吴文博|吴文博1|郑晓东|冯涛|冯涛1|冯涛2|何平|何平1|何平2|周云1|周云2|周云3|孙浩然|孙浩然2|孙浩然3|孙浩然4|孙浩然6|审核员A|审核员B|吴文博2|吴文博3|马振华|小蚁1|小蚁2|TestGroup|小蚁|专家组;");
        } else {
            if (userList != null) {
                for (UserInfo userInfo : userList) {
                    // Spaces are removed because the names become grammar alternatives; a null
                    // display name would throw here.
                    contacts.append(userInfo.getDisplayName().trim().replace(" ", ""));
                    contacts.append("|");
                }
            }
            if (groupList != null) {
                for (GroupInfo groupInfo : groupList) {
                    contacts.append(groupInfo.getName().trim().replace(" ", ""));
                    contacts.append("|");
                }
            }

            // 最后一个分隔符替换为结束符
            if (contacts.length() > 0) {
                // Turns the trailing "|" into the rule's ";". Example: users "A B" and "C" give
                // "AB|C;". With no names the rule is just ";".
                contacts.replace(contacts.length() - 1, contacts.length(), ";");
            } else {
                contacts.append(";");
            }
        }
        StringBuffer commands = new StringBuffer();
        // Each public field of Command contributes one command phrase to the <command> rule.
        Field[] fields = Command.class.getFields();
        for (Field field : fields) {
            try {
                // Field.get ignores its argument for static fields, so this reads each constant's
                // value.
                commands.append(field.get(field.getName()));
                commands.append("|");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Expects at least one public field; with none the start index would be -1 and
        // StringBuffer.replace throws.
        commands.replace(commands.length() - 1, commands.length(), ";");

        //写入语法文件
        try {
            // Overwrites the whole file each time, since false means do not append.
            FileWriter fos = new FileWriter(grammerPath, false);
            fos.write("#BNF+IAT 1.0 UTF-8;\n");
            fos.write("!grammar call;\n");
            fos.write("!slot <contact>;\n");
            fos.write("!slot <callPre>;\n");
            fos.write("!slot <callPhone>;\n");
            fos.write("!slot <callTo>;\n");
            fos.write("!start <callStart>;\n");
            // A sentence is either optional prefix, optional "to", a contact, then a call verb; or
            // optional prefix, call verb, optional "to", then a contact; or a bare command.
            fos.write("<callStart>:[<callPre>][<callTo>]<contact><callPhone>|[<callPre>]<callPhone>[<callTo>]<contact>|<command>;\n");
            // contacts already ends with ";", so no terminator is added here.
            fos.write("<contact>:" + contacts.toString() + "\n");//换行
            fos.write("<callPre>:" + "我要|我想|我想要" + ";" + "\n");
            fos.write("<callPhone>:" + "打电话|呼叫|打开" + ";" + "\n");
            fos.write("<callTo>:" + "给" + ";" + "\n");
            fos.write("<command>:" + commands.toString() + "\n");
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recompiles at once only while the manager is still usable; buildGrammer itself skips the
        // work before init.
        if (initialized) {
            getInstance().buildGrammer();
        }
    }

    /**
     * Stores each partial result under its sn field, then joins all stored pieces in insertion
     * order.
     */
    private String parseResult(RecognizerResult results) {
        // JsonParser pulls the recognized words out of the result JSON.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON cannot be parsed, sn stays null and the text is stored under a null key,
        // which LinkedHashMap accepts.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // Example: sn 1 → "call" and sn 2 → "home" give "callhome"; a repeated sn replaces its
        // piece but keeps its position.
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }


}
