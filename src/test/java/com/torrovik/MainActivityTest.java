package com.torrovik;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Server.start();
    }

    @Test
    public void startsWithChannelsAndBoards() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView media = activity.findViewById(R.id.listview_media);
        ListView side = activity.findViewById(R.id.listview_side);
        Server.await(() -> media.getAdapter() != null && side.getAdapter() != null);
        assertEquals(2, media.getAdapter().getCount());
        assertEquals("사랑교회", ((DataCenter) media.getAdapter().getItem(0)).getTitle());
        assertEquals(3, side.getAdapter().getCount());
        assertEquals("자유게시판", ((DataCenter) side.getAdapter().getItem(2)).getTitle());
    }
}
