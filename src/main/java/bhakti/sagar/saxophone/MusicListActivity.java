/*
 * Lists the recordings saved under Saxophone/Audio and hands them to SongListAdapter for display.
 * onCreate binds the list and its empty-state view, starts loadingSongs on a background thread,
 * and wires the back, rate and share buttons. The thread collects matching files through getFiles,
 * then posts them to the UI thread, which replaces mSongs and refreshes the adapter. onDestroy
 * calls the adapter's stopMusic and interrupts the loader if it is still running.
 */
package bhakti.sagar.saxophone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bhakti.sagar.R;

public class MusicListActivity extends Activity {

    private static final int API = Build.VERSION.SDK_INT;
    ImageButton backButton;
    ImageButton shareButton;
    ImageButton rateButton;
    private ListView myListView;
    /**
     * Shown by the adapter. Only the UI thread changes it, with the rows the loader thread found,
     * and then calls notifyDataSetChanged.
     */
    private final List<SoundSaved> mSongs = new ArrayList<>();
    private SongListAdapter adapter;
    /**
     * The loader thread, kept so that onDestroy can interrupt it.
     */
    private Thread mThread;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdManager.getInstance().showAds(MusicListActivity.this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.listvrecord);
        AdManager.getInstance().showAds(MusicListActivity.this);
        backButton = findViewById(R.id.ib_back);
        shareButton = findViewById(R.id.share);
        rateButton = findViewById(R.id.rate);

        myListView = findViewById(R.id.listView1);
        final TextView nofile = findViewById(R.id.nofile);
        if (API >= Build.VERSION_CODES.HONEYCOMB) {
            // The nofile view shows in place of the list while mSongs is empty, including before
            // loading finishes.
            myListView.setEmptyView(nofile);
        }
        adapter = new SongListAdapter(MusicListActivity.this, mSongs);
        myListView.setAdapter(adapter);
        loadingSongs();
        init();
    }

    @Override
    protected void onDestroy() {
        try {
            if (adapter != null)
                adapter.stopMusic();
            if (mThread != null && mThread.isAlive())
                mThread.interrupt();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    /**
     * Returns the files in folder under the same base directory MainActivity records into. If that
     * folder does not exist, it returns an empty list.
     */
    private List<File> getFiles(String folder) {

        File directory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        } else {
            directory = Environment.getExternalStorageDirectory();
        }

        File targetDirectory = new File(directory, folder);
        List<File> fileList = new ArrayList<>();

        if (!targetDirectory.exists()) {
            return fileList;
        }

        // From Android 13 the files are found through MediaStore rather than by listing the
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Uri contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA
            };

            String selection = MediaStore.Audio.Media.DATA + " LIKE ? ";
            // The pattern matches any audio path that contains folder anywhere, not only paths
            // directly under the base directory. Rows whose file no longer exists on disk are
            // skipped below.
            String[] selectionArgs = new String[]{"%" + folder + "%"};

            try (Cursor cursor = getApplicationContext().getContentResolver().query(
                    contentUri,
                    projection,
                    selection,
                    selectionArgs,
                    null
            )) {

                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                while (cursor.moveToNext()) {
                    String dataPath = cursor.getString(columnIndex);
                    File dataPathFile = new File(dataPath);
                    if (dataPathFile.exists()) {
                        fileList.add(dataPathFile);
                    }
                }
            }
        } else {
            if (targetDirectory.canRead() && targetDirectory.isDirectory()) {
                File[] files = targetDirectory.listFiles();
                // Below Android 13 the folder is listed directly, non-audio entries included, and
                // loadingSongs filters them by extension.
                return Arrays.asList(files);
            }
        }

        return fileList;
    }

    public void loadingSongs() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<File> audioFiles = getFiles("Saxophone/Audio");
                    SoundSaved mSaved;
                    final List<SoundSaved> found = new ArrayList<>();
                    for (int i = 0; i < audioFiles.size(); i++) {
                        String path = audioFiles.get(i).getAbsolutePath();
                        // These are substring tests, so a path such as .../Saxophone123.mp3
                        // passes. MainActivity gives its recordings the .mp3 ending.
                        if (path.contains(".mp3") || path.contains(".ogg") || path.contains(".3gp")) {
                            mSaved = new SoundSaved();
                            mSaved.songName = audioFiles.get(i).getName();
                            mSaved.songPath = path;
                            found.add(mSaved);

                        }
                    }
                    // Reverses the order getFiles returned before the files are shown.
                    Collections.reverse(found);
                    // The list and the adapter must be changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSongs.clear();
                            mSongs.addAll(found);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Any failure while gathering files leaves the shown list as it was.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void init() {

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AdManager.onShareApp(MusicListActivity.this);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Plain holder for one row: the file name to show and its absolute path.
     */
    public static class SoundSaved {
        public String songName;
        public String songPath;
    }
}
