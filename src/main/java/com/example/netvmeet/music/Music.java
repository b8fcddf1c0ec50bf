/*
 * Plain holder for one local audio file: its path and display name, a checked flag set by the
 * selection page, and a playing flag the player uses to highlight the current row.
 */
package com.example.netvmeet.music;

/**
 * 本地音乐实体类<br>
 * */
public class Music {

    private String path;//音乐文件的地址
    private String name;//音乐文件的名字
    private boolean checked ;//是否被勾选
    private boolean playing;//是否被播放


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
