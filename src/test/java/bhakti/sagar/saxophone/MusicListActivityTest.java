/*
 * Robolectric tests of MusicListActivity. Recordings are added to Robolectric's MediaStore with
 * real empty files behind them, and then the screen is opened. Its background load is awaited by
 * joining mThread and then idling the main looper, which lets the rows reach the list. Rows are
 * read by asking the adapter for fresh views. Playback is checked through the adapter's shared
 * MediaPlayer and Robolectric's player shadow, whose END state shows that a player was released.
 */
package bhakti.sagar.saxophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bhakti.sagar.R;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    private ActivityController<MusicListActivity> controller;
    private ListView list;

    /**
     * Adds a recording to MediaStore in Music/Saxophone/Audio and creates its file where MediaStore
     * says it lies, and the folder that MainActivity records into.
     */
    private static File record(String name, String mimeType) throws Exception {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Saxophone/Audio").mkdirs();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        // RELATIVE_PATH files the entry under Music/Saxophone/Audio/, and the DATA column read
        // back below says where MediaStore placed it, so the file is created at exactly that path.
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/Saxophone/Audio/");
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            file.createNewFile();
            // MediaInfo(5000, 0) gives this path a 5000 ms duration and no preparation delay;
            // ShadowMediaPlayer needs info registered for a data source before it will accept it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            return file;
        }
    }

    private MusicListActivity open() throws Exception {
        controller = Robolectric.buildActivity(MusicListActivity.class).setup();
        ((Thread) ReflectionHelpers.getField(controller.get(), "mThread")).join();
        // Without this idle, the list would still hold the rows it had before this load.
        shadowOf(Looper.getMainLooper()).idle();
        list = controller.get().findViewById(R.id.listView1);
        return controller.get();
    }

    private Button playButton(int row) {
        // A fresh view built from a null convertView reflects the adapter's current playing row,
        // so the button text is read after each click rather than from an old view.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.song_play);
    }

    @Test
    public void listsSavedRecordingsInReverseQueryOrder() throws Exception {
        File first = record("first.mp3", "audio/mpeg");
        // The WAV entry must be left out, since the expected names hold only the other three.
        record("tone.wav", "audio/x-wav");
        File second = record("second.3gp", "audio/3gpp");
        File third = record("third.ogg", "audio/ogg");
        MusicListActivity activity = open();
        List<String> names = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            names.add(((TextView) view.findViewById(R.id.song_name)).getText().toString());
        }
        // The newest insert comes first: third, second, first.
        assertEquals(Arrays.asList(third.getName(), second.getName(), first.getName()), names);

        // A recording added after opening appears only once loadingSongs runs again and its result
        // reaches the UI thread.
        record("fourth.mp3", "audio/mpeg");
        activity.loadingSongs();
        ((Thread) ReflectionHelpers.getField(activity, "mThread")).join();
        // The loader thread leaves the shown list alone; the UI thread takes its rows.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.nofile).getVisibility());
    }

    @Test
    public void showsNofileWithoutRecordings() throws Exception {
        MusicListActivity activity = open();
        // With an empty MediaStore, the nofile message is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nofile).getVisibility());
    }

    @Test
    public void tappingARowPlaysItAgainStopsItAndClosingReleasesThePlayer() throws Exception {
        File older = record("older.mp3", "audio/mpeg");
        File newer = record("newer.mp3", "audio/mpeg");
        open();
        SongListAdapter adapter = (SongListAdapter) list.getAdapter();

        // Row 0 is the newer recording, since rows come in reverse insert order.
        playButton(0).performClick();
        MediaPlayer first = adapter.mediaPlayer;
        assertTrue(first.isPlaying());
        assertEquals(DataSource.toDataSource(newer.getPath()), shadowOf(first).getDataSource());
        assertEquals("Stop", playButton(0).getText().toString());
        // A second click on the playing row stops it: the adapter drops its player, and the old
        // player reaches END, which means it was released.
        playButton(0).performClick();
        assertNull(adapter.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("Play", playButton(0).getText().toString());

        playButton(0).performClick();
        first = adapter.mediaPlayer;
        // Clicking another row while row 0 plays releases the first player and starts one on the
        // older file, and row 0 goes back to Play.
        playButton(1).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(older.getPath()), shadowOf(adapter.mediaPlayer).getDataSource());
        assertEquals("Play", playButton(0).getText().toString());

        MediaPlayer second = adapter.mediaPlayer;
        // Destroying the screen must release the player that is still playing.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void controlsGoBackOpenStoreAndShare() throws Exception {
        MusicListActivity activity = open();
        MainActivityTest.checkRateAndShare(activity);

        // Back must finish the screen, checked both before and after the click.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
