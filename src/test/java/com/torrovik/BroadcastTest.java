/*
 * Tests the live broadcast screens: LivePreActivity and StreamActivity. LivePreActivity shows a
 * member's live info, starts StreamActivity and uploads a picked thumbnail. StreamActivity
 * publishes, records, mutes, switches camera and lights the flash through its private
 * SrsPublisher. Each test starts with the local server reset, member number 2 and mounted external
 * storage. The publisher and the duration counter are private, so the tests read and set them by
 * reflection. MediaStoreProvider answers media Uris when a picture is picked, and channel() reads
 * member 2's row back from a fresh main screen to see what the server stored.
 */
package com.torrovik;

import static com.torrovik.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import net.ossrs.yasea.SrsPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /** The phone's media store: each inserted image is a file of its own. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps a content Uri to a cache file by its trailing id, so a media Uri ending in 7 reads
         * media7.png from the app's cache directory.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri) + ".png");
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Every insert gets id 1, whatever the Uri or values, so every inserted image maps to
         * media1.png.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Answers every query with one row whose DATA column holds the file path for the Uri; the
         * projection, selection and order are ignored.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private GlobalApplication app;

    @Before
    public void setUp() {
        Server.start();
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        app.setMemberNo("2");
        // Mounted storage lets the app write to the external directory, where the tests look for
        // recordings and place smart.jpg.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Opens a new main screen so the channel list is fetched again, then returns the first
     * channel; the assertions expect it to be member 2's.
     */
    private DataCenter channel() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView media = main.findViewById(R.id.listview_media);
        await(() -> media.getAdapter() != null);
        return (DataCenter) media.getAdapter().getItem(0);
    }

    @Test
    public void showsTheLiveInfoAndStartsTheBroadcast() {
        LivePreActivity activity = Robolectric.setupActivity(LivePreActivity.class);
        // The live info arrives asynchronously, so the test polls until the title is filled.
        await(() -> text(activity, R.id.live_title).length() > 0);
        assertEquals("주일 예배", text(activity, R.id.live_title));
        assertEquals("12", text(activity, R.id.live_count));
        assertEquals("340", text(activity, R.id.live_total));
        assertEquals("25", text(activity, R.id.live_hit));
        assertEquals("2026-12-13 11:00", text(activity, R.id.live_date));

        // The title typed here should be sent when the broadcast starts; the channel list later
        // shows it with the ampersand turned into a plus.
        type(activity, R.id.live_title, "성탄 예배 A&B");
        click(activity, R.id.live_button);
        // Starting the stream waits on a request, so the test polls for the started activity
        // instead of reading it at once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rtmp://localhost/live/2", intent.getStringExtra("strUrl"));
        assertEquals("1200000", intent.getStringExtra("strBit"));
        // Starting the broadcast stores the typed title and marks the member on air, which the
        // channel list reports as sub and as state 1.
        assertEquals("성탄 예배 A+B", channel().getSub());
        assertEquals("1", channel().getState());
    }

    /** Picks a picture, which the picker hands back as the result, and waits for the thumbnail upload. */
    private void pick(LivePreActivity activity, Intent result) throws Exception {
        click(activity, R.id.live_image);
        // The picker is started for a result; the test then plays the picker's part by handing a
        // result back through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        ImageView image = activity.findViewById(R.id.live_image);
        assertTrue(image.getDrawable() != null);

        URL thumb = new URL(activity.getString(R.string.server_address) + "/profile_thumb/2.png");
        // Polls the thumbnail address until it answers 200; an IOException or a 404 before the
        // upload lands counts as not yet.
        await(() -> {
            try {
                return ((HttpURLConnection) thumb.openConnection()).getResponseCode() == 200;
            } catch (IOException e) {
                return false;
            }
        });
        // Once the server holds a thumbnail for the member, the channel list reports ok as 1.
        assertEquals("1", channel().getOk());
    }

    @Test
    public void aPickedPictureBecomesTheThumbnail() throws Exception {
        // Registers the provider under the media authority so that MediaStore Uris resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        LivePreActivity activity = Robolectric.setupActivity(LivePreActivity.class);
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        // The picked Uri ends in 7, so the provider reads media7.png; copying the PNG there gives
        // the app an image to read.
        Files.copy(Paths.get("src/main/res/mipmap/flash_on.png"), new File(activity.getCacheDir(), "media7.png").toPath());
        pick(activity, new Intent().setData(picked));

        // Resets the server's data, which drops the first thumbnail, so the second pick must
        // upload again before pick() can see a 200.
        Server.start();
        Files.copy(Paths.get("src/main/res/mipmap/flash_on.png"), new File(Environment.getExternalStorageDirectory(), "smart.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // This result carries no Uri, only an empty data extra; the test still expects an upload,
        // with smart.jpg placed in external storage beforehand.
        pick(activity, new Intent().putExtra("data", ""));
        // A fresh LivePreActivity is expected to show the uploaded thumbnail once it has loaded.
        ImageView shown = Robolectric.setupActivity(LivePreActivity.class).findViewById(R.id.live_image);
        await(() -> shown.getDrawable() != null);
    }

    private static ActivityController<StreamActivity> stream(String bit) {
        Intent intent = new Intent().putExtra("strUrl", "rtmp://localhost/live/2").putExtra("strBit", bit);
        return Robolectric.buildActivity(StreamActivity.class, intent).setup();
    }

    private static int background(Activity activity, int id) {
        // Gives the drawable resource id that the view's background was created from, so a test
        // can tell which icon is shown.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void publishesAndTimesTheBroadcast() throws Exception {
        // Both an empty and a non-numeric bit rate give 1200 * 1024 = 1228800, while a numeric
        // value is used as given.
        assertEquals(1200 * 1024, field(field(stream("").get(), "mPublisher"), "videoBitrate"));
        assertEquals(1200 * 1024, field(field(stream("fast").get(), "mPublisher"), "videoBitrate"));
        StreamActivity activity = stream("1200000").get();
        SrsPublisher publisher = (SrsPublisher) field(activity, "mPublisher");
        assertEquals(1200000, field(publisher, "videoBitrate"));

        click(activity, R.id.publish);
        assertTrue(publisher.isPublishStarted());
        assertFalse(activity.findViewById(R.id.finish).isEnabled());
        // The counter starts when publishing starts; a second later it reads 00:01.
        await(() -> text(activity, R.id.time).equals("00:01"));
        Field time = StreamActivity.class.getDeclaredField("mDurationTime");
        time.setAccessible(true);
        // Setting the private counter to 74 and waiting for the next tick shows 75 seconds as
        // 01:15, so each tick adds one and formats minutes and seconds; 599 likewise gives 600
        // seconds, shown as 10:00.
        time.set(activity, 74);
        await(() -> text(activity, R.id.time).equals("01:15"));
        time.set(activity, 599);
        await(() -> text(activity, R.id.time).equals("10:00"));

        click(activity, R.id.publish);
        assertFalse(publisher.isPublishStarted());
        assertTrue(activity.findViewById(R.id.finish).isEnabled());
        // After stopping, the main looper is run 300 ms ahead, by which time the time label is
        // expected to be back at 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:00", text(activity, R.id.time));
    }

    @Test
    public void recordsWhilePublishingUnderADatedName() throws Exception {
        StreamActivity activity = stream("").get();
        // Turning recording on before publishing marks the button as pressed; the recording itself
        // is expected to start with publishing.
        click(activity, R.id.record);
        assertEquals(R.mipmap.save_pressed, background(activity, R.id.record));
        click(activity, R.id.publish);
        // While publishing, the recording is expected as SmartLive.mp4 in external storage.
        File recording = new File(Environment.getExternalStorageDirectory(), "SmartLive.mp4");
        assertTrue(recording.exists());
        click(activity, R.id.publish);
        // Stopping is expected to rename it: no SmartLive.mp4 is left, and exactly one file named
        // as 8 digits, an underscore, 6 digits and .mp4 is in the directory.
        assertFalse(recording.exists());
        assertTrue(new File(recording.getParent()).list((dir, name) -> name.matches("\\d{8}_\\d{6}\\.mp4")).length == 1);
        click(activity, R.id.record);
        assertEquals(R.mipmap.save_normal, background(activity, R.id.record));
    }

    @Test
    public void mutesAndLightsTheBackCameraOnly() throws Exception {
        // Registers two cameras, ids 0 and 1, with the flash feature present, so the test can
        // switch cameras and light the torch.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        StreamActivity activity = stream("").get();
        SrsPublisher publisher = (SrsPublisher) field(activity, "mPublisher");
        click(activity, R.id.mute);
        assertTrue(publisher.isMuted());
        assertEquals(R.mipmap.microphone_off, background(activity, R.id.mute));
        click(activity, R.id.mute);
        assertFalse(publisher.isMuted());

        click(activity, R.id.flash);
        assertEquals("torch", publisher.getFlashState());
        assertEquals(R.mipmap.flash_on, background(activity, R.id.flash));
        // Switching to camera 1 turns the torch off, and the flash button then reports that there
        // is no flash, so only camera 0 lights.
        click(activity, R.id.swCam);
        assertEquals(1, publisher.getCamraId());
        assertEquals("off", publisher.getFlashState());
        click(activity, R.id.flash);
        assertEquals("Flash 기능을 지원하지 않습니다.", toast());
        click(activity, R.id.swCam);
        assertEquals(0, publisher.getCamraId());

        // Without the flash feature even camera 0 reports no flash; the toast is reset first
        // because the old toast has the same text and would pass without a new one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        org.robolectric.shadows.ShadowToast.reset();
        click(activity, R.id.flash);
        assertEquals("Flash 기능을 지원하지 않습니다.", toast());
    }

    @Test
    public void finishingOrALibraryErrorStopsPublishingAndRecording() throws Exception {
        ActivityController<StreamActivity> controller = stream("");
        StreamActivity activity = controller.get();
        SrsPublisher publisher = (SrsPublisher) field(activity, "mPublisher");
        click(activity, R.id.record);
        click(activity, R.id.publish);
        // Calls the publisher's error callback directly; it is expected to show the error text and
        // stop both publishing and recording.
        activity.onRtmpIOException(new IOException("connection lost"));
        assertEquals("connection lost", toast());
        assertFalse(publisher.isPublishStarted() || publisher.isRecordStarted());

        click(activity, R.id.publish);
        // Pressing back while publishing asks for confirmation; confirming must finish the
        // activity, and running it through destroy must leave nothing publishing or recording.
        activity.onBackPressed();
        assertEquals("방송을 종료하시겠습니까?", dialog());
        positive();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(publisher.isPublishStarted() || publisher.isRecordStarted());
    }
}
