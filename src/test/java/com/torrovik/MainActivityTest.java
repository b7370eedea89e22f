package com.torrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithChannelsAndBoards() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView media = activity.findViewById(R.id.listview_media);
        ListView side = activity.findViewById(R.id.listview_side);
        Server.await(() -> media.getAdapter() != null && side.getAdapter() != null);
        assertTrue(media.getAdapter() instanceof MediaListViewAdapter);
        assertTrue(side.getAdapter() instanceof SideListViewAdapter);
    }
}
