/*
 * Holds the descriptive and pricing data of a single tone as sixteen plain String fields, each
 * with a getter and setter and no other logic; a new instance has every field null until it is
 * set.
 */
package com.evdelia.CRBT;

public class Tone {
	
	/**
	 * Every field is a String, price and expiry date included, so any parsing or formatting of
	 * these values falls to the code that reads them.
	 */
	private String album_name;
	private String artist_name;
	private String caller_id;
	private String contentImagePath;
	private String contentPath;
	private String content_name;
	private String cur_tone_pack;
	private String expiry_date;
	private String preview_file;
	private String special_setting;
	private String tone_price;
	private String tone_type;
	/**
	 * vcode and vcode_index are stored separately; nothing here links them or checks that they
	 * agree.
	 */
	private String vcode;
	private String vcode_index;
	private String gifter_id;
	private String gift_reference_id;
	/**
	 * Each getter returns its field unchanged and each setter overwrites it with no check, so null
	 * or an empty string is stored and later returned as is.
	 */
	public String getAlbum_name() {
		return album_name;
	}
	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}
	public String getArtist_name() {
		return artist_name;
	}
	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}
	public String getCaller_id() {
		return caller_id;
	}
	public void setCaller_id(String caller_id) {
		this.caller_id = caller_id;
	}
	public String getContentImagePath() {
		return contentImagePath;
	}
	public void setContentImagePath(String contentImagePath) {
		this.contentImagePath = contentImagePath;
	}
	public String getContentPath() {
		return contentPath;
	}
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	public String getContent_name() {
		return content_name;
	}
	public void setContent_name(String content_name) {
		this.content_name = content_name;
	}
	public String getCur_tone_pack() {
		return cur_tone_pack;
	}
	public void setCur_tone_pack(String cur_tone_pack) {
		this.cur_tone_pack = cur_tone_pack;
	}
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	public String getPreview_file() {
		return preview_file;
	}
	public void setPreview_file(String preview_file) {
		this.preview_file = preview_file;
	}
	public String getSpecial_setting() {
		return special_setting;
	}
	public void setSpecial_setting(String special_setting) {
		this.special_setting = special_setting;
	}
	public String getTone_price() {
		return tone_price;
	}
	public void setTone_price(String tone_price) {
		this.tone_price = tone_price;
	}
	public String getTone_type() {
		return tone_type;
	}
	public void setTone_type(String tone_type) {
		this.tone_type = tone_type;
	}
	public String getVcode() {
		return vcode;
	}
	public void setVcode(String vcode) {
		this.vcode = vcode;
	}
	public String getVcode_index() {
		return vcode_index;
	}
	public void setVcode_index(String vcode_index) {
		this.vcode_index = vcode_index;
	}
	public String getGifter_id() {
		return gifter_id;
	}
	public void setGifter_id(String gifter_id) {
		this.gifter_id = gifter_id;
	}
	public String getGift_reference_id() {
		return gift_reference_id;
	}
	public void setGift_reference_id(String gift_reference_id) {
		this.gift_reference_id = gift_reference_id;
	}
	
	
}
