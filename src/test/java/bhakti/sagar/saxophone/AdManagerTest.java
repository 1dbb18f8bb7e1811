/*
 * Robolectric tests of how AdManager picks between the StartApp and AppBrain interstitials. The
 * ads are reached through MainActivity's moreapp and share controls and through direct showAds
 * calls. Each test gets a fresh AdManager singleton and a newly set-up MainActivity. A test may
 * then swap the manager's two network objects by reflection for ones that record, so the shared
 * shown list holds, in order, the network of every interstitial displayed.
 */
package bhakti.sagar.saxophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appbrain.InterstitialBuilder;
import com.startapp.sdk.adsbase.StartAppAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bhakti.sagar.R;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final List<String> shown = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void openMainScreenWithNewAdManager() {
        // The singleton is replaced before the activity is built, so the setup and every later
        // getInstance call in the test share this manager, with no counts left from an earlier
        // test.
        ReflectionHelpers.setStaticField(AdManager.class, "_instance", new AdManager());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Puts two networks in AdManager's hands that note each interstitial they show, each with or
     * without an ad ready.
     */
    private void networks(final boolean startAppReady, final boolean appBrainReady) {
        ReflectionHelpers.setField(AdManager.getInstance(), "startAppAd", new StartAppAd(activity) {
            @Override
            public boolean showAd() {
                // Neither override calls super, so readiness stays fixed for every call instead of
                // being used up by a show. A ready network records its name and reports success,
                // because ArrayList.add always returns true; the && skips the add for a network
                // that isn't ready.
                return startAppReady && shown.add("StartApp");
            }
        });
        ReflectionHelpers.setField(AdManager.getInstance(), "interstitialBuilder", new InterstitialBuilder() {
            @Override
            public boolean show(Context context) {
                return appBrainReady && shown.add("AppBrain");
            }
        });
    }

    @Test
    public void mainScreenStartPreloadsAppBrain() {
        InterstitialBuilder appBrain = ReflectionHelpers.getField(AdManager.getInstance(), "interstitialBuilder");
        // The unmodified builder returns true from show only after preload, so this passes only if
        // opening the main screen preloaded it.
        assertTrue(appBrain.show(activity));
    }

    @Test
    public void moreAppsShowsAppBrainElseFallsBackToStartApp() {
        networks(true, true);
        // The counter is set to the same value before each click, so the two clicks differ only in
        // which network has an ad.
        ReflectionHelpers.setField(AdManager.getInstance(), "counter", 1);
        activity.findViewById(R.id.moreapp).performClick();
        networks(true, false);
        ReflectionHelpers.setField(AdManager.getInstance(), "counter", 1);
        activity.findViewById(R.id.moreapp).performClick();
        assertEquals(Arrays.asList("AppBrain", "StartApp"), shown);
    }

    @Test
    public void returningFromShareShowsAboutOneAdInSixStartAppFirstThenAlternating() {
        networks(true, true);
        ReflectionHelpers.setField(AdManager.getInstance(), "counter", 2);
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        for (int i = 0; i < 600; i++) {
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        }
        // About one ad in six over 600 results is around 100; the bounds 60 and 145 leave room for
        // the about, and the message reports the count if the check fails.
        assertTrue(shown.size() + " ads", shown.size() > 60 && shown.size() < 145);
        assertEquals("StartApp", shown.get(0));
        // Both networks stay ready throughout, so any two equal neighbours mean the alternation
        // broke.
        for (int i = 1; i < shown.size(); i++) {
            assertNotEquals(shown.get(i - 1), shown.get(i));
        }
    }

    @Test
    public void showAdsFallsBackToTheNetworkThatHasAnAd() {
        networks(false, true);
        for (int i = 0; i < 300; i++) {
            AdManager.getInstance().showAds(activity);
        }
        assertFalse(shown.isEmpty());
        assertFalse(shown.contains("StartApp"));

        // Cleared so the second half counts only ads from the newly swapped pair.
        shown.clear();
        networks(true, false);
        for (int i = 0; i < 300; i++) {
            AdManager.getInstance().showAds(activity);
        }
        assertFalse(shown.isEmpty());
        assertFalse(shown.contains("AppBrain"));
    }
}
