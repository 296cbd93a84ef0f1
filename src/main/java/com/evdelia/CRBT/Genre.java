/*
 * Plain holder of a genre's name, its image path and its songs; song_list starts empty, and its
 * getter returns that same list, so callers that add to it change the genre.
 */
package com.evdelia.CRBT;

import java.util.ArrayList;

public class Genre {
	String genre_name;
	String image_file_path;
	ArrayList<Song> song_list = new ArrayList<Song>();

	public String getGenre_name() {
		return genre_name;
	}

	public void setGenre_name(String genre_name) {
		this.genre_name = genre_name;
	}

	public String getImage_file_path() {
		return image_file_path;
	}

	public void setImage_file_path(String image_file_path) {
		this.image_file_path = image_file_path;
	}

	public ArrayList<Song> getSong_list() {
		return song_list;
	}

	public void setSong_list(ArrayList<Song> song_list) {
		this.song_list = song_list;
	}
}
