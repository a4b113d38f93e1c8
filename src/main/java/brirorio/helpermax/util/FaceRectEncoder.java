/*
 * Converts detected face rectangles to pixel coordinates in the preview and packs them into a byte
 * array, 16 bytes per face in the order left, top, right, bottom. Each value comes from
 * Util.intToByteArray32, which decides the byte order. encodeCamera1Face starts from Camera.Face
 * driver coordinates. camera1FaceToPercentFace wraps the faces in MyFace objects, and
 * encodeCameraPercentFace multiplies their fractional edges by the preview size. An empty face
 * array gives an empty buffer.
 */
package brirorio.helpermax.util;

import android.hardware.Camera;
import android.os.Build;

import androidx.annotation.RequiresApi;

import brirorio.helpermax.util.grafika.bean.MyFace;
import brirorio.helpermax.util.tools.Util;

public class FaceRectEncoder {


    private static final String TAG = "FaceRectEncoder";

    public static byte[] encodeCamera1Face(Camera.Face[] faces, int cameraID, int previewWidth, int previewHeight) {
        byte[] encodeFaceBuffer = new byte[faces.length * 16];
        for (int i = 0; i < faces.length; i++) {
            Camera.Face face = faces[i];
            /**
             * 坐标系之间的关系与转换
             * Camera Driver层返回的坐标系为 左-1000  右+1000 顶-1000  底+1000
             * */
            int left = (int) (previewWidth / 2 * (1 + face.rect.left / 1000f));
            // The driver range -1000..1000 maps linearly onto 0..size, and size/2 is
            // integer-divided first. For example, width 640 with rect.left -500 gives 320 × 0.5 =
            // 160, and rect.left 1000 gives 640.
            int top = (int) (previewHeight / 2 * (1 + face.rect.top / 1000f));
            int right = (int) (previewWidth / 2 * (1 + face.rect.right / 1000f));
            int bottom = (int) (previewHeight / 2 * (1 + face.rect.bottom / 1000f));

            // For the front camera the box is mirrored horizontally and its edges swapped so left
            // stays below right. With width 640, left 100 and right 300 become left 340 and right
            // 540. The temporary is needed because left is overwritten.
            if (cameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 前置摄像头是镜像显示的，映射到原坐标系下
                int mirroredLeft = previewWidth - right;
                right = previewWidth - left;
                left = mirroredLeft;
            }

            byte[] leftTmp = Util.intToByteArray32(left);
            byte[] topTmp = Util.intToByteArray32(top);
            byte[] rightTmp = Util.intToByteArray32(right);
            byte[] bottomTmp = Util.intToByteArray32(bottom);

            // Each face occupies bytes i*16 to i*16+15. Each converted array must be 4 bytes long,
            // or neighbouring fields would overlap or overrun the buffer.
            System.arraycopy(leftTmp, 0, encodeFaceBuffer, i * 16, leftTmp.length);
            System.arraycopy(topTmp, 0, encodeFaceBuffer, i * 16 + 4, topTmp.length);
            System.arraycopy(rightTmp, 0, encodeFaceBuffer, i * 16 + 8, rightTmp.length);
            System.arraycopy(bottomTmp, 0, encodeFaceBuffer, i * 16 + 12, bottomTmp.length);

        }
        return encodeFaceBuffer;
    }


    public static MyFace[] camera1FaceToPercentFace(Camera.Face[] faces, int cameraID, int previewWidth, int previewHeight){
        MyFace[] myFaces = new MyFace[faces.length];
        for (int i = 0; i < faces.length; i++) {
            MyFace face = new MyFace(faces[i], cameraID , previewWidth, previewHeight);
            myFaces[i] = face;
        }
        return  myFaces;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static byte[] encodeCameraPercentFace(MyFace[] myFaces, int previewWidth, int previewHeight) {
        byte[] encodeFaceBuffer = new byte[myFaces.length * 16];
        for (int i = 0; i < myFaces.length; i++) {
            MyFace myFace = myFaces[i];
            // 按比例坐标换算为预览尺寸下的像素坐标
            int left = (int) (myFace.left * previewWidth);
            int top = (int) (myFace.top * previewHeight);
            int right = (int) (myFace.right * previewWidth);
            int bottom = (int) (myFace.bottom * previewHeight);

            byte[] leftTmp = Util.intToByteArray32(left);
            byte[] topTmp = Util.intToByteArray32(top);
            byte[] rightTmp = Util.intToByteArray32(right);
            byte[] bottomTmp = Util.intToByteArray32(bottom);

            System.arraycopy(leftTmp, 0, encodeFaceBuffer, i * 16, leftTmp.length);
            System.arraycopy(topTmp, 0, encodeFaceBuffer, i * 16 + 4, topTmp.length);
            System.arraycopy(rightTmp, 0, encodeFaceBuffer, i * 16 + 8, rightTmp.length);
            System.arraycopy(bottomTmp, 0, encodeFaceBuffer, i * 16 + 12, bottomTmp.length);

            // Logs each face's pixel box as it is packed.
            LogUtil.e(TAG, "left:" + left + "top:" + top +
                    "right:" + right + "bottom:" + bottom);
        }
        return encodeFaceBuffer;
    }

}
