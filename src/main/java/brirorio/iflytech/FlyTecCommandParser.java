/*
 * Turns a recognized voice phrase into an app action. The phrase is matched against the
 * descriptions in Command, and the matching command posts an EventBusMsg with an action code and
 * prefixed text on the default EventBus. A static map from type code to phrase, filled once at
 * class load, decides whether a phrase is known. A shared timestamp limits handling to one call
 * per second across all callers.
 */
package brirorio.iflytech;

import com.brirorio.helpermaxsdk.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EventBusMsg;

public class FlyTecCommandParser {

    private static long lastExcuteTime = 0;

    private static Map<String, String> commandMap = new HashMap<>();

    //指示的内容根据实际情况修改
    public enum Command {
        /**
         * Each constant pairs a unique two-digit type code with one phrase, and several phrases
         * lead to the same action; excuteCommand matches on the phrase, not the code.
         */
        COMMAND_TURN_ON_LIGHT("10", "打开闪光灯"),//打开闪光灯
        COMMAND_TURN_ON_LIGHT1("11", "开启闪光灯"),//打开闪光灯
        COMMAND_TURN_ON_LIGHT2("12", "开灯"),//打开闪光灯
        COMMAND_TURN_OFF_LIGHT("20", "关闭闪光灯"),//关闭闪光灯
        COMMAND_TURN_OFF_LIGHT1("21", "关灯"),//关闭闪光灯
        COMMAND_ZOOM_IN("30", "放大"),//放大画面
        COMMAND_ZOOM_IN1("31", "放大画面"),//放大画面
        COMMAND_ZOOM_OUT("40", "缩小"),//缩小画面
        COMMAND_ZOOM_OUT1("41", "缩小画面"),//缩小画面
        COMMAND_TAKE_PICTRUE("50", "拍照"),//截屏
        COMMAND_TAKE_PICTRUE1("51", "截屏"),//截屏
        COMMAND_SWITCH_CAMERA("60", "切换摄像头"),//切换摄像头
        COMMAND_STOP_MEETING("70", "结束会议"),//挂断
        COMMAND_STOP_MEETING1("71", "挂断");//挂断

        private String type;
        private String desc;

        Command(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    static {
        // Builds the code-to-phrase map once; since the codes are unique, no entry is overwritten.
        // Later setType or setDesc calls do not update this map, so containsValue would still
        // check the old phrase while getCommand reads the new one.
        for (int i = 0; i < Command.values().length; i++) {
            commandMap.put(Command.values()[i].type, Command.values()[i].desc);
        }
    }

    public static void excuteCommand(String type) {
        // The timestamp is updated before the phrase is checked, so even an unknown phrase opens a
        // one-second window: a miss at 0 ms means a known phrase at 500 ms is dropped.
        if (System.currentTimeMillis() - lastExcuteTime < 1000) {
            return;
        }
        lastExcuteTime = System.currentTimeMillis();
        if (commandMap.containsValue(type)) {
            Command command = getCommand(type);
            // The posted text is the localized prefix followed by the matched phrase itself.
            String content = AppComm.getContext().getResources().getString(R.string.voice_command_prefix) + type;
            switch (command) {
                case COMMAND_TURN_ON_LIGHT:
                case COMMAND_TURN_ON_LIGHT1:
                case COMMAND_TURN_ON_LIGHT2:
                    EventBus.getDefault().post(new EventBusMsg<>(3007, content));
                    break;
                case COMMAND_TURN_OFF_LIGHT:
                case COMMAND_TURN_OFF_LIGHT1:
                    EventBus.getDefault().post(new EventBusMsg<>(3008, content));
                    break;
                case COMMAND_ZOOM_IN:
                case COMMAND_ZOOM_IN1:
                    EventBus.getDefault().post(new EventBusMsg<>(3004, content));
                    break;
                case COMMAND_ZOOM_OUT:
                case COMMAND_ZOOM_OUT1:
                    EventBus.getDefault().post(new EventBusMsg<>(3005, content));
                    break;
                case COMMAND_TAKE_PICTRUE:
                case COMMAND_TAKE_PICTRUE1:
                    EventBus.getDefault().post(new EventBusMsg<>(3003, content));
                    break;
                case COMMAND_SWITCH_CAMERA:
                    EventBus.getDefault().post(new EventBusMsg<>(3010, content));
                    break;
                case COMMAND_STOP_MEETING:
                case COMMAND_STOP_MEETING1:
                    EventBus.getDefault().post(new EventBusMsg<>(3006, content));
                    break;
                default:
            }
        }
    }

    /**
     * A linear scan returns the first constant whose phrase equals content, or null when none
     * does; excuteCommand calls it only after containsValue finds the phrase, so its switch does
     * not receive null.
     */
    public static Command getCommand(String content) {
        Command command = null;
        for (int i = 0; i < Command.values().length; i++) {
            if (Command.values()[i].desc.equals(content)) {
                command = Command.values()[i];
                break;
            }
        }
        return command;
    }
}
