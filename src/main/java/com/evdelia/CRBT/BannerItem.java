/*
 * Plain data holder for one banner entry. It holds the banner image, plus the title, image,
 * artist, album, path and price of the content the banner points to, an int isGenre and a vcode
 * string. Values are stored and returned through getters and setters unchanged, with no checks or
 * conversion.
 */
package com.evdelia.CRBT;

public class BannerItem {
    /**
     * Package-private, so other classes in this package can read them directly without the
     * accessors. The price is kept as text, not a number.
     */
    String bannerImage,bannerContentTitle,bannerContentImage,bannerContentArtist;
    String bannerContentPath,bannerContentPrice,bannerContentAlbum;
    /**
     * Held as an int rather than a boolean; the setter stores any value as given.
     */
    int isGenre;
    String vcode;

    public String getBannerContentArtist() {
        return bannerContentArtist;
    }

    public void setBannerContentArtist(String bannerContentArtist) {
        this.bannerContentArtist = bannerContentArtist;
    }

    public String getBannerContentAlbum() {
        return bannerContentAlbum;
    }

    public void setBannerContentAlbum(String bannerContentAlbum) {
        this.bannerContentAlbum = bannerContentAlbum;
    }

    public String getBannerContentImage() {
        return bannerContentImage;
    }

    public void setBannerContentImage(String bannerContentImage) {
        this.bannerContentImage = bannerContentImage;
    }

    public String getBannerContentTitle() {
        return bannerContentTitle;
    }

    public void setBannerContentTitle(String bannerContentTitle) {
        this.bannerContentTitle = bannerContentTitle;
    }

    public String getBannerContentPath() {
        return bannerContentPath;
    }

    public void setBannerContentPath(String bannerContentPath) {
        this.bannerContentPath = bannerContentPath;
    }

    public String getBannerContentPrice() {
        return bannerContentPrice;
    }

    public void setBannerContentPrice(String bannerContentPrice) {
        this.bannerContentPrice = bannerContentPrice;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public int getIsGenre() {
        return isGenre;
    }

    public void setIsGenre(int isGenre) {
        this.isGenre = isGenre;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
