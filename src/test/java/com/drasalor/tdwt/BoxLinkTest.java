package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalor.tdwt.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The box over Bluetooth: connect from the app, its status on screen, its centre settings, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest {

    private BoxHarness box;

    @Before
    public void setUp() {
        box = BoxHarness.install("BD-BOX", "0245240");
    }

    @After
    public void tearDown() {
        box.uninstall();
    }

    @Test
    public void connectingFromTheDialogShowsCardSignalAndBatteryOnTheBoxStatusTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        box.connectFromBoxStatusTab(main);
        final View page = main.getSupportFragmentManager().getFragments().get(3).getView();
        BoxHarness.waitFor("the card on the box-status tab",
                () -> "245240".equals(text(page, R.id.box_card_num_tv)) ? true : null);
        assertEquals("76%", text(page, R.id.box_energy_tv));
        assertEquals("60秒卡", text(page, R.id.box_frequency_tv));
        int[] levels = {4, 3, 4, 2, 4, 0, 1, 4, 0, 3};
        int[] ids = {R.id.singal1_img, R.id.singal2_img, R.id.singal3_img, R.id.singal4_img, R.id.singal5_img,
                R.id.singal6_img, R.id.singal7_img, R.id.singal8_img, R.id.singal9_img, R.id.singal10_img};
        for (int i = 0; i < ids.length; i++) {
            ImageView icon = page.findViewById(ids[i]);
            assertEquals("channel " + (i + 1), R.mipmap.signal_0 + levels[i],
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("$CCMDQ,", box.lastSentences().get(0));
        assertTrue(box.lastSentences().toString(), box.lastSentences().contains("$CCSHM,0,,,,"));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
