package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.brirorio.helpermax.utils.EnumSfpxContentCompressTypes;
import com.brirorio.helpermax.utils.EnumSfpxContentTypes;
import com.brirorio.helpermax.utils.SfpxFileHead;
import com.brirorio.helpermaxsdk.R;
import com.iflytek.cloud.SpeechUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.viewpager.widget.ViewPager;

import brirorio.AppComm;
import brirorio.helpermax.widget.CustomLinearLayout;
import brirorio.iflytech.FlyTecManager;
import brirorio.testing.Screens;

/** The video browser playing SFPX packages from /sdcard/sf. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowserActivityTest {
    private static final String INDEX = "<SfpxPages>"
            + "<SfpxPageInfo TC=\"Open the cover\" ST=\"Open the cover;Then lift it\" DF=\"1\" PI=\"0\"></SfpxPageInfo>"
            + "<SfpxPageInfo TC=\"Check the pump\" ST=\"Check the pump\" DF=\"1\" PI=\"1\"></SfpxPageInfo>"
            + "</SfpxPages>";

    @Before
    public void setUp() {
        AppComm.baseSet.isVoiceAssistantOpen = true;
        // the resources leave the speech SDK's appid empty; the stand-in takes any
        SpeechUtility.createUtility(Screens.app(), "appid=test");
        // a new process: a speech engine that has not failed before
        ReflectionHelpers.setStaticField(FlyTecManager.class, "flyTecManager", null);
        ReflectionHelpers.setStaticField(FlyTecManager.class, "initialized", true);
    }

    /** Writes an SFPX package as the browser reads it: head, thumbnail, then the zipped pages. */
    private static void writePackage(String name, String index) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.pgi"));
            out.write(index.getBytes(StandardCharsets.UTF_8));
            for (int page = 0; page < 2; page++) {
                out.putNextEntry(new ZipEntry("p" + page + ".pg"));
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        SfpxFileHead head = new SfpxFileHead();
        head.setEnumSfpxContentTypes(EnumSfpxContentTypes.Mp4);
        head.setPageWidth(1280);
        head.setPageHeight(720);
        head.setPageCount(2);
        head.setCompressType(EnumSfpxContentCompressTypes.Zip);
        head.setThumbnailBytes(new byte[]{1, 2, 3});
        File dir = new File(Environment.getExternalStorageDirectory(), "sf");
        dir.mkdirs();
        try (FileOutputStream file = new FileOutputStream(new File(dir, name))) {
            file.write(head.HeadBytes());
            file.write(head.getThumbnailBytes());
            file.write(zip.toByteArray());
        }
    }

    private static VideoBrowserActivity open(String name) {
        return Screens.start(VideoBrowserActivity.class, new Intent().putExtra("fileName", name));
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private static String playing(VideoBrowserActivity browser) {
        VideoView video = browser.findViewById(R.id.video_view);
        return shadowOf(video).getVideoURIString();
    }

    @Test
    public void packagePagesAreShownAndSpoken() throws Exception {
        writePackage("lesson.sfpx", INDEX);
        VideoBrowserActivity browser = open("lesson.sfpx");
        assertEquals("加载完成!", ShadowToast.getTextOfLatestToast());
        Screens.idle(1500);
        ViewPager pager = browser.findViewById(R.id.customViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(playing(browser).endsWith("temp/p0.pg"));
        assertEquals(List.of("Open the cover", "Then lift it"), spoken());

        pager.setCurrentItem(1);
        Screens.idle(100);
        assertEquals("Check the pump", spoken().get(2));
    }

    @Test
    public void zoomedVideoPagePansWithoutChangingItsSize() throws Exception {
        writePackage("lesson.sfpx", INDEX);
        VideoBrowserActivity browser = open("lesson.sfpx");
        Screens.idle(1500);
        CustomLinearLayout page = browser.findViewById(R.id.ll);
        VideoView video = browser.findViewById(R.id.video_view);
        page.layout(0, 0, 1000, 600);
        video.layout(0, 0, 1000, 600);
        page.leftmin = -300;
        page.topmin = -200;
        page.setReset(true);
        page.setLayout(video, 50, 40);
        assertEquals(-50, page.getLeft());
        assertEquals(-40, page.getTop());
        assertEquals(1000, page.getWidth());
        assertEquals(600, page.getHeight());
        assertEquals(1000, video.getWidth());
        assertEquals(600, video.getHeight());
    }

    @Test
    public void missingOrUnreadablePackageShowsNoPage() throws Exception {
        VideoBrowserActivity browser = open("missing.sfpx");
        assertEquals("没有播放文件", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) browser.findViewById(R.id.customViewPager)).getAdapter());

        writePackage("broken.sfpx", "<SfpxPages><SfpxPageInfo PI=\"first\"");
        browser = open("broken.sfpx");
        assertEquals("没有播放文件", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) browser.findViewById(R.id.customViewPager)).getAdapter());
    }

    @Test
    public void upwardDragWithNoPageIsIgnored() throws Exception {
        VideoBrowserActivity browser = open("missing.sfpx");
        // a finger put down, then moved 100 px up
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        assertFalse(browser.isFinishing());
    }
}
