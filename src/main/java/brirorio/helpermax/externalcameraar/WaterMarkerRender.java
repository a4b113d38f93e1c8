package brirorio.helpermax.externalcameraar;

/**
 * Watermark stage of the camera pipeline. Only its type is referenced (fields of ScreenFilter and
 * CameraGLESRenderer); the watermark itself is drawn by StickFilter, which the recorder and
 * ArUtil apply.
 */
public class WaterMarkerRender {
}
