/*
 * Robolectric tests of MainActivity's keyboard, recorder and bottom controls, each run on an
 * activity that open has created, started and resumed. Key presses are sent as raw touch events so
 * the down and up handling runs. SoundPool and MediaRecorder activity is read through Robolectric
 * shadows, and private fields are reached by reflection. MusicListActivityTest also calls
 * checkRateAndShare, so it relies only on the rate and share ids that both screens hold.
 */
package bhakti.sagar.saxophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import bhakti.sagar.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * key(row, pos) indexes this array, so row 0 means linRoot1.
     */
    private static final int[] ROWS = {R.id.linRoot1, R.id.linRoot2, R.id.linRoot3, R.id.linRoot4};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private ImageButton key(int row, int pos) {
        ViewGroup line = activity.findViewById(ROWS[row]);
        return line.getChildAt(pos).findViewById(R.id.note);
    }

    private static void touch(View view, int action) {
        // All times and coordinates are 0; only the action varies.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * The shadow gives the resource id the button's current drawable was built from, so tests can
     * compare it with R.drawable ids.
     */
    private static int shown(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithTwentyFourLabelledKeysInFourRows() {
        StringBuilder labels = new StringBuilder();
        for (int row : ROWS) {
            ViewGroup line = activity.findViewById(row);
            assertEquals(6, line.getChildCount());
            for (int pos = 0; pos < 6; pos++) {
                TextView label = line.getChildAt(pos).findViewById(R.id.note_text);
                labels.append(label.getText()).append(' ');
            }
        }
        // Labels are read row by row, each followed by a space, so the expected text ends in a
        // space.
        assertEquals("DO RE Me FA SOL LA SI DO# RE# MI# c1 D1 E1 F1 G1 A1 B1 C2 D2 E2 F2 G2 A2 B2 ",
                labels.toString());
    }

    @Test
    public void holdingAKeyPlaysItsOwnSampleOnceLoadedAndReleasingPausesIt() {
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        ImageButton key = key(1, 0);
        touch(key, MotionEvent.ACTION_DOWN);
        touch(key, MotionEvent.ACTION_UP);
        // No load has been reported yet, so the press must play nothing.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sax7));

        // Only R.raw.sax1 is reported as loaded, and that alone lets the key at row 1, position 0
        // play R.raw.sax7.
        shadowOf(pool).notifyResourceLoaded(R.raw.sax1, true);
        touch(key, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sax7));
        // Key (1, 0) is slot 1 × 6 + 0 = 6 in streamIds: holding it stores a stream id there, and
        // releasing it puts back -1.
        assertNotEquals(-1, activity.streamIds[6]);
        assertEquals(R.drawable.btn_pressed, shown(key));
        touch(key, MotionEvent.ACTION_UP);
        assertEquals(-1, activity.streamIds[6]);
        assertEquals(R.drawable.btn_selector, shown(key));

        // Key (3, 5) is the last key, slot 3 × 6 + 5 = 23, and it plays R.raw.c6.
        touch(key(3, 5), MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.c6));
    }

    @Test
    public void recordButtonStartsThenStopsARecordingInMusicFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageButton record = activity.findViewById(R.id.recording);
        record.performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "myRecorder");
        // The shadow keeps the output path the recorder was given, so the folder and name can be
        // checked without a real file.
        File output = new File(shadowOf(recorder).getOutputPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Saxophone/Audio"), output.getParentFile());
        // Any run of digits is accepted between Saxophone and .mp3.
        assertTrue(output.getName().matches("Saxophone\\d+\\.mp3"));
        assertEquals(R.drawable.record_active_btn, shown(record));
        assertEquals("Start recording...", ShadowToast.getTextOfLatestToast());

        record.performClick();
        assertFalse(activity.isRecording);
        assertEquals(R.drawable.record_btn, shown(record));
        assertEquals("Save Your recording File...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStopThatFailsStillReleasesTheRecorderSoTheNextPressRecords() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageButton record = activity.findViewById(R.id.recording);
        record.performClick();
        // This recorder is swapped in while a recording runs, so the second press meets a stop
        // that throws.
        MediaRecorder noAudioYet = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        };
        ReflectionHelpers.setField(activity, "myRecorder", noAudioYet);
        record.performClick();
        assertFalse(activity.isRecording);
        // Even though stop threw, the recorder must end released and the button must revert, with
        // no save toast shown; the next press then starts a new recording.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(noAudioYet).getState());
        assertEquals(R.drawable.record_btn, shown(record));
        assertEquals("Start recording...", ShadowToast.getTextOfLatestToast());

        record.performClick();
        assertTrue(activity.isRecording);
    }

    @Test
    public void recordingNeedsMountedStorage() {
        // With storage removed, a press must only warn and must not start recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.recording).performClick();
        assertFalse(activity.isRecording);
        assertEquals("No Storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenStopsTheRecording() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.recording).performClick();
        assertTrue(activity.isRecording);
        // Pausing and then stopping the screen must end the recording and show the save toast.
        controller.pause().stop();
        assertFalse(activity.isRecording);
        assertEquals("Save Your recording File...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the screen's Rate, then its Share, and checks that they open the store page and the
     * share chooser with request code 200.
     */
    static void checkRateAndShare(Activity activity) {
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.rate).performClick();
        // getNextStartedActivity removes the intent it returns, so each started intent is checked
        // once and in order.
        Intent rate = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=bhakti.sagar.saxophone", rate.getDataString());

        activity.findViewById(R.id.share).performClick();
        // Share must go through startActivityForResult, since only that yields a record with a
        // request code.
        ShadowActivity.IntentForResult share = screen.getNextStartedActivityForResult();
        assertEquals(200, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
    }

    @Test
    public void controlsOpenRecordingsStoreAndShare() {
        // The play control must open the recordings list, checked by the started component's class
        // name.
        activity.findViewById(R.id.play).performClick();
        assertEquals(MusicListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        checkRateAndShare(activity);
    }
}
