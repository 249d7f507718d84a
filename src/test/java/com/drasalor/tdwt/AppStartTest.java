/*
 * Moves the launcher splash past its delay, checks that it starts MainActivity and finishes, then
 * builds MainActivity from that intent. Each of the five ViewPager tabs is then selected in turn
 * to check that the expected fragment is attached and shown.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.visibleTexts;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.WelcomeActivity;
import com.drasalor.tdwt.fragment.AMapFragment;
import com.drasalor.tdwt.fragment.BoxStatusFragment;
import com.drasalor.tdwt.fragment.CommunicationFragment;
import com.drasalor.tdwt.fragment.MoreFragment;
import com.drasalor.tdwt.fragment.TrackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: the splash shows its image and opens the main screen, whose five tabs each show their page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithFiveTabs() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(((ImageView) welcome.findViewById(R.id.gif_img)).getDrawable());
        // Advances the main looper clock by SPLASH_MILLIS so the splash's delayed start of the
        // main screen runs without real waiting.
        ShadowLooper.idleMainLooper(WelcomeActivity.SPLASH_MILLIS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_container);
        Class<?>[] tabs = {CommunicationFragment.class, AMapFragment.class, TrackFragment.class,
                BoxStatusFragment.class, MoreFragment.class};
        assertEquals(tabs.length, pager.getAdapter().getCount());
        for (int i = 0; i < tabs.length; i++) {
            // Selecting the tab and idling lets the pager create and attach that page before it is
            // read back by index.
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            // Assumes the fragment list holds the pages in tab order; the class check below fails
            // otherwise.
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            assertEquals(tabs[i], page.getClass());
            assertTrue(page.isAdded() && page.getView() != null && page.getView().isShown());
            // Only logs the page's visible texts; nothing about them is asserted.
            System.out.println("tab " + i + " " + tabs[i].getSimpleName() + ": " + visibleTexts(page.getView()));
        }
    }
}
