/*
 * Tests MusicActivity opened with a sound file's path and its folder in the Dir extra, using files
 * written under userDataDir's Clouds/音乐 folder. The first test plays the file, picks another track
 * from the same folder through FindMusicActivity, and hands that screen's result back by hand. The
 * second sets ShadowMediaPlayer's reported duration and checks the time label. Each test destroys
 * its activity in finally so the activity's clock threads stop.
 */
package com.example.netvmeet.docs;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.music.FindMusicActivity;
import com.example.netvmeet.music.Music;
import com.example.netvmeet.music.MusicActivity;
import com.example.netvmeet.service.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music: a sound file of the documents plays, and others of its folder can be picked to play. */
public class MusicTest extends AppTestBase {

    @Test
    public void playsTheFileAndTracksPickedFromItsFolder() throws Exception {
        File dir = new File(MyApplication.userDataDir + "Clouds/音乐/");
        dir.mkdirs();
        // Two mp3 files and one text file, so a finder that keeps only mp3 files lists two. Each
        // holds 16 zero bytes, and only names and extensions matter to the checks.
        for (String name : new String[]{"a.mp3", "b.mp3", "c.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[16]);
        }
        // as the documents screens open a sound file: the file and its folder
        Intent intent = new Intent(context(), MusicActivity.class).putExtra("path", dir.getPath() + "/a.mp3")
                .putExtra("Dir", dir.getPath() + "/");
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        MusicActivity music = controller.get();
        try {
            ListView tracks = music.findViewById(R.id.lv_musics);
            // Opening a file lists only that file, not its whole folder.
            assertEquals(1, tracks.getAdapter().getCount());
            music.findViewById(R.id.btn_music_play).performClick();
            // Read reflectively because the player is a private field of the activity.
            MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
            assertTrue(player.isPlaying());

            music.findViewById(R.id.tv_findall).performClick();
            // tv_findall starts the finder for a result, and that intent is reused below to
            // deliver the result.
            Intent find = shadowOf(music).getNextStartedActivityForResult().intent;
            FindMusicActivity finder = Robolectric.buildActivity(FindMusicActivity.class, find).setup().get();
            ListView found = finder.findViewById(R.id.lv_musics);
            assertEquals(2, found.getAdapter().getCount()); // the folder's mp3 files
            // The finder's order is not assumed, so the loop looks for b.mp3 by name.
            for (int i = 0; i < 2; i++) {
                if (((Music) found.getAdapter().getItem(i)).getName().equals("b.mp3")) {
                    shadowOf(found).performItemClick(i);
                }
            }
            finder.findViewById(R.id.tv_sure).performClick();
            // The result goes back with null data, so the track reaches MusicActivity through
            // state other than the result intent.
            shadowOf(music).receiveResult(find, shadowOf(finder).getResultCode(), null);
            // The list still holds one track, now b.mp3 in place of a.mp3, as the static playlist
            // check confirms.
            assertEquals(1, tracks.getAdapter().getCount());
            shadowOf(tracks).performItemClick(0);
            assertTrue(player.isPlaying());
            assertTrue(MusicActivity.playlist.get(0).getPath().endsWith("/b.mp3"));
        } finally {
            // its clock threads run until the screen is destroyed
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aTrackOfOverAnHourShowsAllItsMinutes() throws Exception {
        // 3725000 ms is 3725 s, which is 62 minutes and 5 seconds, so the label must read 62:05
        // and not wrap the 60 minutes into an hour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
        File dir = new File(MyApplication.userDataDir + "Clouds/音乐/");
        dir.mkdirs();
        Files.write(new File(dir, "long.mp3").toPath(), new byte[16]);
        Intent intent = new Intent(context(), MusicActivity.class).putExtra("path", dir.getPath() + "/long.mp3")
                .putExtra("Dir", dir.getPath() + "/");
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        try {
            assertEquals("62:05", ((TextView) controller.get().findViewById(R.id.tv_music_timeR)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
