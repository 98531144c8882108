package net.sf.ixbevan.helliker.id3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

/**
 * Stand-in for the outside ID3 library's MP3File: reads the tags with mp3agic. The ID3v2 tag
 * is preferred, else the ID3v1 tag; a value is null when the file has no such tag.
 */
public class MP3File {

    private ID3v1 tag;

    public MP3File(String path) throws Exception {
        Mp3File file = new Mp3File(path);
        tag = file.hasId3v2Tag() ? file.getId3v2Tag() : file.getId3v1Tag();
    }

    public String getArtist() {
        return tag == null ? null : tag.getArtist();
    }

    public String getAlbum() {
        return tag == null ? null : tag.getAlbum();
    }

    public String getGenre() {
        return tag == null ? null : tag.getGenreDescription();
    }
}
