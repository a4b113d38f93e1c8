/*
 * Builds a list of the three ICamera implementations with UsbCamera inserted at index 0, ahead of
 * AssetCamera and MainCamera. It then fetches only the first element and does nothing with it.
 */
package brirorio.helpermax.camera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import brirorio.helpermax.camera.impl.ICamera;

/**
 * 摄像头测试
 */

public class CameraTest {

    public static void main(String[] args) {
        List<ICamera> cameraList = new ArrayList<>();
        cameraList.add(new AssetCamera());
        cameraList.add(new MainCamera());
        cameraList.add(0, new UsbCamera());//下标为0是开始添加
        Iterator<ICamera> iterator = cameraList.iterator();
        // An if rather than a loop, so only the UsbCamera at the head is fetched.
        if (iterator.hasNext()) {
            ICamera iCamera = iterator.next();
        }


    }

}
