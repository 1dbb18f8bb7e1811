/*
 * Runs a saxophone keyboard that plays a sampled sound while a key is held, and can record the
 * microphone to a file. onCreate sets up ads, a SoundPool and four rows of keys, then queues all
 * 25 samples for loading. Each key's touch listener calls playSound on press and stopSound on
 * release, passing the key's index into soundID and streamIds. The record button toggles start and
 * stop through isRecording, and recordings go to the Saxophone/Audio folder that MusicListActivity
 * lists. onStop ends an open recording, and onDestroy releases the SoundPool.
 */
package bhakti.sagar.saxophone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import bhakti.sagar.R;

public class MainActivity extends Activity {

    ImageButton recording;
    FrameLayout tb1, tbR1;
    private LinearLayout linRoot1;
    private LinearLayout linRoot2;
    private LinearLayout linRoot3;
    private LinearLayout linRoot4;
    AudioManager audioManager;
    private MediaRecorder myRecorder;
    /**
     * True only between a successful start and the next stop. stop and onStop rely on it meaning
     * myRecorder is set.
     */
    boolean isRecording = false;
    boolean plays = false;
    private SoundPool soundPool;
    private int[] soundID;
    /**
     * Set by the load listener as soon as any sample finishes loading. Until then playSound does
     * nothing.
     */
    boolean loaded = false;
    int playid = 0;
    private String outputFile = null;
    float actVolume, maxVolume, volume;
    /**
     * One stream id per key, using the same indexes as soundID. -1 means no stream is kept for
     * that key.
     */
    int[] streamIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * The index order sets which sample each key plays: row 1 uses 0 to 5, row 2 uses 6 to 11, row
     * 3 uses 12 to 17 and row 4 uses 18 to 23.
     */
    private int[] collectionSound = new int[]{R.raw.sax1, R.raw.sax2, R.raw.sax3, R.raw.sax4, R.raw.sax5, R.raw.sax6, R.raw.sax7, R.raw.sax8, R.raw.sax9, R.raw.sax10,
            R.raw.c4, R.raw.d4, R.raw.f4, R.raw.g4, R.raw.a4, R.raw.b4, R.raw.c5, R.raw.d5, R.raw.e5, R.raw.e4, R.raw.f5, R.raw.a5, R.raw.b5, R.raw.c6, R.raw.g5};

    /**
     * Key labels, one per position in a row. The label at pos in row n goes with sample index pos
     * + 6 × (n − 1), so row 2, pos 1 is index 7.
     */
    private String[] textSet1 = new String[]{"DO", "RE", "Me", "FA", "SOL", "LA"};

    private String[] textSet2 = new String[]{"SI", "DO#", "RE#", "MI#", "c1", "D1"};
    private String[] textSet3 = new String[]{"E1", "F1", "G1", "A1", "B1", "C2"};
    private String[] textSet4 = new String[]{"D2", "E2", "F2", "G2", "A2", "B2", "C2"};

    @Override
    protected void onStop() {

        // Ends an open recording when the activity is no longer visible, so the microphone is not
        // held in the background. Passing a null view is fine because stop does not use it.
        if (isRecording && myRecorder != null) {
            stop(null);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the share chooser opened by onShareApp returns, giving another chance of an
        // ad.
        AdManager.getInstance().showAds(MainActivity.this);

    }

    @Override
    public void onDestroy() {
        // Frees all samples and streams held by the pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // init must come before showAds so that the interstitial exists for this first call.
        AdManager.getInstance().init(MainActivity.this);
        AdManager.getInstance().showAds(MainActivity.this);
        recording = findViewById(R.id.recording);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();
        // Up to 100 streams can play at once, so presses on several keys can overlap.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(100)
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        initViews();
        loadSounds();
    }

    private void loadSounds() {
        soundID = new int[25];
        for (int c = 0; c < 25; c++) {
            // load returns at once and decodes in the background. The returned id, not the raw
            // resource, is what play needs later.
            soundID[c] = soundPool.load(MainActivity.this, collectionSound[c], 7);
        }
    }

    private void playSound(final int pos) {
        if (loaded) {
            // Pauses whatever this key last started, so pressing the key again restarts the sample
            // instead of layering a second copy.
            soundPool.pause(streamIds[pos]);
            // The media volume over its maximum, from 0 to 1. For example, 6 of 15 gives 0.4.
            float leftVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float rightVolume = leftVolume;
            // Loop 1 repeats the sample once, and rate 1 keeps normal pitch. The returned stream
            // id is stored so stopSound can pause exactly this playback.
            streamIds[pos] = soundPool.play(soundID[pos], leftVolume, rightVolume, 1, 1, 1f);
            plays = true;
        }
        System.out.print("lode ni hua");
    }

    private void stopSound(final int pos) {
        soundPool.pause(streamIds[pos]);
        // Resetting to -1 marks the key as idle until its next press.
        streamIds[pos] = -1;
    }

    public void onClick(View vw) {
        int vId = vw.getId();

        // isRecording lets the same button start and stop a recording.
        if (vId == R.id.recording) {
            if (!isRecording) {
                start(vw);
            } else {
                stop(vw);
            }
        } else if (vId == R.id.play) {
            startActivity(new Intent(MainActivity.this, MusicListActivity.class));
        } else if (vId == R.id.rate) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else if (vId == R.id.share) {
            AdManager.onShareApp(MainActivity.this);
        } else if (vId == R.id.moreapp) {
            moreapp();
        }
    }

    private void moreapp() {
        AdManager.getInstance().moreApps(MainActivity.this);
    }

    private void initViews() {

        linRoot1 = findViewById(R.id.linRoot1);
        linRoot2 = findViewById(R.id.linRoot2);
        linRoot3 = findViewById(R.id.linRoot3);
        linRoot4 = findViewById(R.id.linRoot4);

        // Each pass adds one key to each of the four rows, so every row ends with six keys at
        // positions 0 to 5.
        for (int i = 0; i < 6; i++) {
            addBoxView1(i);
            addBoxView2(i);
            addBoxView3(i);
            addBoxView4(i);
        }
    }

    private void addBoxView1(int pos) {
        View view = getLayoutInflater().inflate(R.layout.item_box, null);
        final ImageButton btn = view.findViewById(R.id.note);
        TextView tvtext = view.findViewById(R.id.note_text);
        tvtext.setText(textSet1[pos]);
        btn.setImageResource(R.drawable.btn_selector);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Playback lasts only from the finger going down until it lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(pos);
                    btn.setImageResource(R.drawable.btn_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setImageResource(R.drawable.btn_selector);
                    stopSound(pos);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // Width 0 with weight 1 splits the row's width equally among its six keys.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linRoot1.addView(view, params);
    }

    private void addBoxView2(int pos) {
        View view = getLayoutInflater().inflate(R.layout.item_box, null);
        final ImageButton btn = view.findViewById(R.id.note);
        TextView tvtext = view.findViewById(R.id.note_text);
        tvtext.setText(textSet2[pos]);
        btn.setImageResource(R.drawable.btn_selector);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Offset 6 maps this row to sample indexes 6 to 11. For example, pos 2 plays
                    // index 8.
                    playSound(pos + 6);
                    btn.setImageResource(R.drawable.btn_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopSound(pos + 6);
                    btn.setImageResource(R.drawable.btn_selector);
                }
                return false;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linRoot2.addView(view, params);
    }

    private void addBoxView3(int pos) {
        View view = getLayoutInflater().inflate(R.layout.item_box, null);
        final ImageButton btn = view.findViewById(R.id.note);
        TextView tvtext = view.findViewById(R.id.note_text);
        tvtext.setText(textSet3[pos]);
        btn.setImageResource(R.drawable.btn_selector);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Offset 12 maps this row to sample indexes 12 to 17.
                    playSound(pos + 12);
                    btn.setImageResource(R.drawable.btn_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setImageResource(R.drawable.btn_selector);
                    stopSound(pos + 12);
                }
                return false;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linRoot3.addView(view, params);
    }

    private void addBoxView4(int pos) {
        View view = getLayoutInflater().inflate(R.layout.item_box, null);
        final ImageButton btn = view.findViewById(R.id.note);
        btn.setImageResource(R.drawable.btn_selector);
        TextView tvtext = view.findViewById(R.id.note_text);
        tvtext.setText(textSet4[pos]);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn.setImageResource(R.drawable.btn_pressed);
                    // Offset 18 maps this row to sample indexes 18 to 23.
                    playSound(pos + 18);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn.setImageResource(R.drawable.btn_selector);
                    stopSound(pos + 18);
                }
                return false;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linRoot4.addView(view, params);
    }

    private void start(View view) {
        try {

            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getApplicationContext(), "No Storage", Toast.LENGTH_LONG).show();
                return;
            }

            File directory;
            // From Android 10 the public Music folder is used, and before that the storage root.
            // MusicListActivity picks its directory the same way, so the two must stay in step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            } else {
                directory = Environment.getExternalStorageDirectory();
            }

            File file = new File(directory, "Saxophone/Audio");

            if (!file.exists()) {
                file.mkdirs();
            }

            // The millisecond timestamp gives each recording its own name, so a new recording
            // never overwrites an earlier one unless both start in the same millisecond.
            outputFile = new File(file, "Saxophone" + System.currentTimeMillis() + ".mp3").getAbsolutePath();

            myRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, then prepare, then start. Any other order throws IllegalStateException.
            myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myRecorder.setOutputFile(outputFile);
            myRecorder.prepare();
            myRecorder.start();

            // isRecording is set only after start() returns, so a throw above leaves the button in
            // its idle state.
            isRecording = true;
            recording.setImageResource(R.drawable.record_active_btn);

            Toast.makeText(getApplicationContext(), "Start recording...", Toast.LENGTH_SHORT).show();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // prepare failed, so the recorder is freed and the field is cleared. isRecording stays
            // false.
            myRecorder.release();
            myRecorder = null;
        }
    }


    private void stop(View view) {
        try {
            // stop() throws a RuntimeException if it is called before any audio was captured. That
            // exception is caught below, and the recorder is released either way.
            myRecorder.stop();
            Toast.makeText(getApplicationContext(), "Save Your recording File...", Toast.LENGTH_SHORT).show();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not stop threw, so the recorder is freed and the button goes back to
            // its idle image.
            myRecorder.release();
            myRecorder = null;
            isRecording = false;
            recording.setImageResource(R.drawable.record_btn);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
