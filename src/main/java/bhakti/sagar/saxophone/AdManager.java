/*
 * Holds one shared ad controller that sets up two ad libraries and shows a full-screen ad from one
 * of them. init creates the StartApp ad and the AppBrain interstitial and preloads both. showAds
 * shows an ad only on a random one-in-six chance, while moreApps always tries. Both methods share
 * counter, so successive calls alternate which network goes first, and each falls back to the
 * other network when the first has nothing ready. onShareApp is a separate static helper that
 * opens the system share chooser.
 */
package bhakti.sagar.saxophone;

import android.app.Activity;
import android.content.Intent;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Random;

import bhakti.sagar.R;

public class AdManager {

    /**
     * Null until init runs, so showAds and moreApps check it before use.
     */
    private InterstitialBuilder interstitialBuilder;
    private StartAppAd startAppAd;
    /**
     * Chooses which network showAds and moreApps try first. They keep it cycling 1, 2, 1, 2, and on
     * 1 they try StartApp first.
     */
    private int counter = 1;
    /**
     * Created eagerly, so getInstance never returns null and every activity shares the same
     * counter and loaded ads.
     */
    private static AdManager _instance = new AdManager();

    public static AdManager getInstance() {
        return _instance;
    }

    /**
     * Must run before the other ad calls for the interstitial to exist. The done callback preloads
     * again after each interstitial closes, so one is ready for the next show.
     */
    public void init(final Activity activity) {

        AppBrain.init(activity);


        startAppAd = new StartAppAd(activity);
        interstitialBuilder = InterstitialBuilder.create()
                .setAdId(AdId.DEFAULT)
                .setOnDoneCallback(new Runnable() {
                    @Override
                    public void run() {
                        interstitialBuilder.preload(activity);
                    }
                });
        interstitialBuilder.preload(activity);
        startAppAd.loadAd();
    }

    public static void onShareApp(Activity act) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try This " + act.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey Check out this awesome  " +
                    act.getString(R.string.app_name) +
                    " app \nNow available on Google play store," +
                    "You can also download it from \"https://play.google.com/store/apps/details?id=" + act.getPackageName() + "\"");
            // Started for a result with code 200, so the calling activity's onActivityResult runs
            // when the chooser returns, and both activities call showAds there.
            act.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
        } catch (Exception e) {

        }
    }



    /**
     * Same fallback chain as showAds, but with no random gate.
     */
    public void moreApps(Activity activity) {
        if (counter >= 2) {
            counter = 0;
        }
        ++counter;
        if (counter == 1) {
            if (startAppAd == null) {
                startAppAd = new StartAppAd(activity);
                startAppAd.loadAd();
            }
            if (showStartApp())
                return;
        }
        if (interstitialBuilder != null && interstitialBuilder.show(activity))
            return;
        if (startAppAd == null) {
            startAppAd = new StartAppAd(activity);
            startAppAd.loadAd();
        } else {
            showStartApp();
        }
    }

    public void showAds(Activity activity) {

        Random random = new Random();
        int chance = random.nextInt(6);
        // nextInt(6) gives 0 to 5, so on average only one call in six goes on to show an ad.
        if (chance == 2) {
            if (counter >= 2) {
                counter = 0;
            }
            ++counter;
            if (counter == 1) {
                if (startAppAd == null) {
                    startAppAd = new StartAppAd(activity);
                    startAppAd.loadAd();
                }
                if (showStartApp())
                    return;
            }
            if (interstitialBuilder != null && interstitialBuilder.show(activity))
                return;
            // A StartApp ad that is still missing is only created and loaded here, so nothing is
            // shown on this call.
            if (startAppAd == null) {
                startAppAd = new StartAppAd(activity);
                startAppAd.loadAd();
            } else {
                showStartApp();
            }
        }


    }

    private boolean showStartApp() {
        if (startAppAd != null && startAppAd.showAd()) {
            // Loads the next StartApp ad right after one is shown, so later calls have one ready.
            startAppAd.loadAd();
            return true;
        }
        return false;
    }
}
