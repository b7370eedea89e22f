/*
 * Tests the main screen against the reset local server. It covers the side list of boards, the
 * channel list and its refresh on resume, saved login, the buttons that need a member, the audio
 * service that plays a channel, and exit when the network drops. The lists fill from requests, so
 * list() polls for an adapter before any read. The audio tests use ShadowMediaPlayer to give a
 * stream a duration and a preparation delay, or to make its data source throw, then advance the
 * main looper by time to reach the prepared state.
 */
package com.torrovik;

import static com.torrovik.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private GlobalApplication app;

    @Before
    public void setUp() {
        Server.start();
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Polls until the list has an adapter, since its data comes from a request; callers read rows
     * right after this returns.
     */
    private static ListView list(MainActivity activity, int id) {
        ListView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row view for the position with no view to reuse, so the row's fields can be
     * read without laying out the list.
     */
    private static View row(MainActivity activity, int position) {
        ListView media = list(activity, R.id.listview_media);
        return media.getAdapter().getView(position, null, media);
    }

    @Test
    public void showsChannelsAndBoardsAndRefreshesOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Three boards are expected; the third carries the same title that BoardTest finds on
        // board 3.
        assertEquals(3, list(activity, R.id.listview_side).getAdapter().getCount());
        assertEquals("자유게시판", ((DataCenter) list(activity, R.id.listview_side).getAdapter().getItem(2)).getTitle());
        assertEquals(2, list(activity, R.id.listview_media).getAdapter().getCount());
        // The first channel is not on air yet, so its state marker is hidden.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.media_state).getVisibility());

        app.setMemberNo("2");
        // Starts a broadcast for member 2 with a title, as LivePreActivity does, so the server
        // marks the member on air.
        new ParsingPostManager().sendMediaItem(activity.getString(R.string.server_address) + "/member_setting.php", "member_no", "2", "title", "송구영신 예배");
        File picture = new File(activity.getCacheDir(), "thumb.png");
        Files.copy(Paths.get("src/main/res/mipmap/flash_on.png"), picture.toPath());
        // Uploads the picture as member 2's thumbnail; the server stores it only when the
        // multipart body holds a file part.
        Robolectric.setupActivity(LivePreActivity.class).HttpFileUpload(activity.getString(R.string.server_address) + "/member_setting.php", "", picture.getPath());

        // Resuming is expected to fetch the channels again; the await covers that request.
        controller.pause().resume();
        await(() -> ((DataCenter) list(activity, R.id.listview_media).getAdapter().getItem(0)).getState().equals("1"));
        View row = row(activity, 0);
        assertEquals("사랑교회", text(row, R.id.media_title));
        assertEquals("송구영신 예배", text(row, R.id.media_sub));
        assertEquals(View.VISIBLE, row.findViewById(R.id.media_state).getVisibility());
        // Both markers show once the member is on air and has a thumbnail.
        assertEquals(View.VISIBLE, row.findViewById(R.id.media_ok).getVisibility());
    }

    private MainActivity start(String auto) {
        // commit writes the preferences synchronously, so they are in place when the activity is
        // created.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString("userid", "church").putString("userpw", "church1").putString("auto", auto).commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startsWithTheSavedLoginAndOpensTheMembersScreens() {
        MainActivity activity = start("1");
        // With auto set to 1, a login is expected to run and set member number 2.
        await(() -> app.getMemberNo().equals("2"));
        // The saved password must not appear in any request address the server has logged.
        assertFalse(logged("church1"));
        click(activity, R.id.button_member);
        assertEquals(SettingActivity.class.getName(), started(activity));
        click(activity, R.id.button_live);
        assertEquals(LivePreActivity.class.getName(), started(activity));
    }

    @Test
    public void startsLoggedOutWithoutAutoLogin() {
        // Without auto login the member number stays empty, and both buttons lead to
        // LoginActivity.
        MainActivity activity = start("");
        assertEquals("", app.getMemberNo());
        click(activity, R.id.button_member);
        assertEquals(LoginActivity.class.getName(), started(activity));
        click(activity, R.id.button_live);
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void aChannelRowPlaysItsAudioInTheForeground() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        list(activity, R.id.listview_media).performItemClick(null, 0, 0);
        // A click first stops any running ServiceAudio, then starts it again with the channel's
        // address.
        assertEquals(ServiceAudio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent intent = shadowOf(app).getNextStartedService();
        String url = intent.getStringExtra("strUrl");
        assertTrue(url.endsWith("/live/2/playlist.m3u8"));

        // Registers the address with a 60000 ms duration and a 500 ms preparation delay, so the
        // player plays only after the looper is run 500 ms ahead.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
        ServiceController<ServiceAudio> controller = Robolectric.buildService(ServiceAudio.class, intent).create().startCommand(0, 1);
        MediaPlayer player = controller.get().mp;
        assertFalse("the stream prepares off the main thread", player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(controller.get()).getLastForegroundNotification() != null);
        // A second start command is expected to end the first player and make a new one;
        // destroying the service then ends that one too.
        controller.startCommand(0, 2);
        assertEquals("a new start replaces the player", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = controller.get().mp;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void anAddressThatCantBePlayedSaysSo() throws Exception {
        String url = "http://localhost/live/9/playlist.m3u8";
        // Makes setting this address as the data source throw, which the service is expected to
        // report with a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("not on air"));
        Intent intent = new Intent().putExtra("strUrl", url);
        ServiceController<ServiceAudio> controller = Robolectric.buildService(ServiceAudio.class, intent).create().startCommand(0, 1);
        assertEquals("생방송 중이 아닙니다.", toast());
        // ASSERT makes any call that the player's state forbids throw, so destroying the service
        // checks that it does not misuse the failed player.
        shadowOf(controller.get().mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.destroy();
    }

    @Test
    public void losingTheNetworkEndsTheApp() {
        SecurityManager before = System.getSecurityManager();
        // Lets every permission through but turns System.exit into a SecurityException carrying
        // the status, so an exit ends the test rather than the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // With a network present, the connectivity broadcast must not cause an exit.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // With no active network, the next broadcast is expected to call System.exit(0).
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            try {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
                fail("the app kept running");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restores the earlier manager so that exits outside this test behave as before.
            System.setSecurityManager(before);
        }
    }
}
