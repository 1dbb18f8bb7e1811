package bhakti.sagar.saxophone;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import bhakti.sagar.R;

/**
 * One row per saved recording: its name and a button that plays it, reading Stop while that row
 * plays. One MediaPlayer serves the whole list, so starting a row stops the one playing.
 */
public class SongListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MusicListActivity.SoundSaved> songs;
    MediaPlayer mediaPlayer;
    /**
     * The row that plays, or -1 when none does.
     */
    int playing = -1;

    public SongListAdapter(Context context, List<MusicListActivity.SoundSaved> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        }
        TextView name = convertView.findViewById(R.id.song_name);
        name.setText(songs.get(position).songName);
        Button play = convertView.findViewById(R.id.song_play);
        play.setText(position == playing ? "Stop" : "Play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasPlaying = position == playing;
                stopMusic();
                if (!wasPlaying) {
                    playMusic(position);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void playMusic(int position) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(songs.get(position).songPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playing = position;
        } catch (IOException e) {
            e.printStackTrace();
            stopMusic();
        }
    }

    public void stopMusic() {
        if (mediaPlayer != null) {
            // Only a started player may be stopped; release is allowed in any state.
            if (playing >= 0) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = -1;
    }
}
