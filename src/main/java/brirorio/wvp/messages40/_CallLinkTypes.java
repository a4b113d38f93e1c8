/*
 * Integer codes for a call link's kind: none, voice, video or remote control.
 */
package brirorio.wvp.messages40;

public class _CallLinkTypes {
    public static final int None = 0;
    public static final int VoiceCall = 1;
    public static final int VideoCall = 2;
    public static final int RemoteControl = 3;//远程控制
}
