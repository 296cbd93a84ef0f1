/*
 * Holds one search result: its title, price, album, artist, media and image paths, vcode, a
 * favorite flag and a leader_list value, with every field except the flag kept as a string. Two
 * shared comparators order songs by price. Each one parses the price text with Double.parseDouble,
 * so a null price throws NullPointerException during a sort and a non-numeric price throws
 * NumberFormatException.
 */
package com.evdelia.CRBT;

import java.util.Comparator;

public class Song {
	String title;
	String price;
    String image_file_path;
    String album;
    String artist;
    boolean is_favorite;
    String leader_list;
    String vcode;

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    String file_path;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getLeader_list() {
        return leader_list;
    }

    public void setLeader_list(String leader_list) {
        this.leader_list = leader_list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public String getImage_file_path() {
        return image_file_path;
    }

    public void setImage_file_path(String image_file_path) {
        this.image_file_path = image_file_path;
    }

    /**
     * Compares prices as numbers, not text. For example, "2.5" sorts before "10" here, though "10"
     * would come first by string order.
     */
    public static Comparator<Song> SortByPriceComparatorL2H = new Comparator<Song>() {
        @Override
        public int compare(Song s1, Song s2) {
            String SongPrice1 = s1.getPrice();
            String SongPrice2 = s2.getPrice();

            //ascending
            return Double.compare(Double.parseDouble(SongPrice1), Double.parseDouble(SongPrice2));
        }
    };

    /**
     * Swaps the arguments of the ascending comparison, so "10" sorts before "2.5".
     */
    public static Comparator<Song> SortByPriceComparatorH2L = new Comparator<Song>() {
        @Override
        public int compare(Song s1, Song s2) {
            String SongPrice1 = s1.getPrice();
            String SongPrice2 = s2.getPrice();

            //descending
            return Double.compare(Double.parseDouble(SongPrice2), Double.parseDouble(SongPrice1));
        }
    };
}
