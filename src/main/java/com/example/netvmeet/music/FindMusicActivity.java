/*
 * Lets the user tick mp3 files from one folder and makes them the player's playlist. onCreate
 * reads the folder from the "Dir" extra, loadMusic turns its .mp3 entries into Music items, and
 * initViews shows them through MusicAdapter, where a row tap flips the item's checked flag.
 * Confirming copies the ticked items into the static MusicActivity.playlist and finishes, and the
 * calling MusicActivity then reloads from that list.
 */
package com.example.netvmeet.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**扫描音乐的页面*/
public class FindMusicActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView  finishView, sureView;
    private ListView musicListView;
    private List<Music> musics;
    private List<Music> selectedMusics;
    private MusicAdapter adapter;
    private String dir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_music);

        dir = getIntent().getStringExtra("Dir");
        loadMusic(dir);
        initViews();

    }


    /**
     * 加载文件夹名为path中的mp3文件,
     * 并且加入到List<Music>中
     * @param path 文件路径
     */
    public void loadMusic(String path) {
        // A null folder becomes an empty path, and items are added only when the folder exists and
        // its listing has at least one match, so musics ends up empty rather than null otherwise.
        File file = new File(path == null ? "" : path);
        musics = new ArrayList<Music>();
        selectedMusics = new ArrayList<Music>();
        File[] files = file.listFiles(new Mp3Filter());
        if (file.exists() && files != null && files.length>0) {
            for (File mp3File : files) {
                Music music = new Music();
                // The path is the folder string followed directly by the file name with no
                // separator added, so "/sdcard/music/" and "a.mp3" give "/sdcard/music/a.mp3".
                music.setPath(path+mp3File.getName());
                music.setName(mp3File.getName());
                musics.add(music);
            }
        }


    }


    /**
     * 初始化组件*/
    public void initViews() {
        finishView = (TextView) findViewById(R.id.tv_finish);
        sureView = (TextView) findViewById(R.id.tv_sure);
        musicListView = (ListView) findViewById(R.id.lv_musics);
        finishView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        adapter = new MusicAdapter(musics, this);
        musicListView.setAdapter(adapter);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping toggles the flag and redraws; MusicAdapter shows the select mark on
                // checked rows.
                if (musics.get(position).isChecked()) {
                    musics.get(position).setChecked(false);
                    adapter.notifyDataSetChanged();
                } else {
                    musics.get(position).setChecked(true);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * 将选择勾选的音乐保存*/
    public void saveSelectedMusic() {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i).isChecked()) {
                selectedMusics.add(musics.get(i));
            }
        }
        // With nothing ticked, the playlist stays as it was; otherwise it is cleared and refilled
        // in place, so the adapter MusicActivity built on that same list sees the new items.
        if (selectedMusics.size() > 0) {
            MusicActivity.playlist.clear();
            for (Music m : selectedMusics) {
                // Flags are cleared before the items are handed over, because MusicAdapter also
                // shows the select mark in the player's list for any checked item.
                m.setChecked(false);
                MusicActivity.playlist.add(m);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_finish:
                finish();
                break;
            case R.id.tv_sure:
                //保存值
                saveSelectedMusic();
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * mp3文件过滤器
     */
    class Mp3Filter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // The match is case-sensitive, so a file named "song.MP3" is not listed.
            return (filename.endsWith(".mp3"));
        }
    }


}
