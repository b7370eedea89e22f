/*
 * Drives the app's board screens against the local HTTP server, which Server.start() reseeds
 * before each test. Each test reaches a board in one of two ways: from the main screen's side
 * list, or by building NoticeListView from a board number and title. It then checks the board's
 * rows, its write button, the notice page in WebViewer, and the write form's checks, toasts and
 * errors. The helpers board and row wait for the list's adapter first, because the rows come from
 * a request that only completes as the main looper runs.
 */
package com.torrovik;

import static com.torrovik.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Before
    public void setUp() {
        Server.start();
    }

    /**
     * Builds and sets up the activity, then polls until the list has an adapter; reading rows
     * before that point would hit a null adapter.
     */
    private static ActivityController<NoticeListView> board(Intent intent) {
        ActivityController<NoticeListView> controller = Robolectric.buildActivity(NoticeListView.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.listview_notice);
        await(() -> list.getAdapter() != null);
        return controller;
    }

    /**
     * Casts the adapter's item at the position to DataCenter; this does not wait, so the caller
     * must have gone through board first.
     */
    private static DataCenter row(ActivityController<NoticeListView> board, int position) {
        return (DataCenter) ((ListView) board.get().findViewById(R.id.listview_notice)).getAdapter().getItem(position);
    }

    @Test
    public void aBoardRowOpensItsNoticesAndANoticeItsPage() throws Exception {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).setMemberNo("1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView side = main.findViewById(R.id.listview_side);
        await(() -> side.getAdapter() != null);
        // Position 2 is the third side row; the test expects it to carry board number 3 and that
        // board's title in the started intent.
        side.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("3", intent.getStringExtra("strCate"));
        assertEquals("자유게시판", intent.getStringExtra("strTitle"));

        ActivityController<NoticeListView> board = board(intent);
        assertEquals("방송 잘 듣고 있습니다", row(board, 0).getTitle());
        assertEquals("2026-11-15", row(board, 0).getSub());
        assertEquals(View.VISIBLE, board.get().findViewById(R.id.text_write).getVisibility());

        ((ListView) board.get().findViewById(R.id.listview_notice)).performItemClick(null, 0, 0);
        Intent page = shadowOf(board.get()).getNextStartedActivity();
        String url = page.getStringExtra("strUrl");
        // The page address is expected to carry the notice number and the member number 1 set
        // above.
        assertTrue(url.endsWith("/content.php?no=2&member=1"));
        WebViewer viewer = Robolectric.buildActivity(WebViewer.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("자유게시판", text(viewer, R.id.text_center));
        // Fetches the page over HTTP, so the check covers the UTF-8 body holding the notice's
        // title and content, not only the address.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("방송 잘 듣고 있습니다") && html.contains("늘 은혜로운 방송 감사합니다."));
        }
    }

    @Test
    public void anEmptyBoardSaysSoAndOnlyBoardThreeIsWritable() {
        // Board 2 is expected to have no notices, so a toast reports the empty list and the write
        // button stays hidden.
        ActivityController<NoticeListView> board = board(new Intent().putExtra("strCate", "2").putExtra("strTitle", "행사 안내"));
        assertEquals("등록된 컨텐츠가 없습니다.", toast());
        assertEquals(View.GONE, board.get().findViewById(R.id.text_write).getVisibility());
    }

    private static WriteActivity write(String title, String content) {
        // Clears earlier toasts so that toast() waits for the one this submission shows instead of
        // returning an old one.
        ShadowToast.reset();
        WriteActivity activity = Robolectric.setupActivity(WriteActivity.class);
        type(activity, R.id.notice_title, title);
        type(activity, R.id.notice_content, content);
        click(activity, R.id.notice_submit);
        return activity;
    }

    @Test
    public void writesANoticeThatTopsBoardThree() {
        ActivityController<NoticeListView> board = board(new Intent().putExtra("strCate", "3").putExtra("strTitle", "자유게시판"));
        click(board.get(), R.id.text_write);
        // On board 3 the write button must open WriteActivity.
        assertEquals(WriteActivity.class.getName(), started(board.get()));

        ((GlobalApplication) RuntimeEnvironment.getApplication()).setMemberNo("1");
        // With member 1 set, the server accepts the notice; the activity is expected to toast and
        // then finish itself.
        WriteActivity activity = write("기도 제목 A&B", "함께 기도해 주세요");
        assertEquals("등록되었습니다.", toast());
        assertTrue(activity.isFinishing());

        // Pausing and resuming is expected to reload the list; the await covers the reload's
        // request finishing later.
        board.pause().resume();
        // The title was typed with an ampersand; the test expects it to come back with a plus.
        await(() -> row(board, 0).getTitle().equals("기도 제목 A+B"));
    }

    @Test
    public void writingChecksTheFormAndNeedsAMember() {
        // Each blank or over-long field is expected to stop the form with a dialog; 1001
        // characters is one over the 1,000 limit.
        write(" ", "내용");
        assertEquals("제목을 입력하세요", dialog());
        write("제목", " ");
        assertEquals("내용을 입력하세요", dialog());
        write("제목", "가".repeat(1001));
        assertEquals("1,000글자 이하로 입력하세요", dialog());
        // No member number is set yet at this point, so the server rejects the notice and the app
        // shows the not-registered toast.
        write("제목", "내용");
        assertEquals("등록되지 않았습니다.", toast());
        ((GlobalApplication) RuntimeEnvironment.getApplication()).setMemberNo("1");
        // Stopping the server makes the next submission fail to connect; because stop clears the
        // field, the next setUp starts a new server.
        Server.stop();
        WriteActivity failed = write("제목", "내용");
        assertEquals("System Error(-1)", toast());
        // After a failed request the submit button must be enabled again, so the form can be sent
        // once more.
        assertTrue("submit works again", failed.findViewById(R.id.notice_submit).isEnabled());
    }
}
