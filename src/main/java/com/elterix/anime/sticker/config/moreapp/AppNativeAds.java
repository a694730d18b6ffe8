/*
 * Holds one app promotion entry as a mutable record: title, text, icon and main image URLs,
 * package name, star rating and user count. Each setter returns the same instance, so several can
 * be chained in one expression.
 */
package com.elterix.anime.sticker.config.moreapp;

public class AppNativeAds {

    private long numberOfUser;
    private double stars;
    private String title;
    private String text;
    private String packageName;
    private String iconUrl;
    private String mainImageUrl;

    /**
     * Leaves every field at its Java default: null strings, 0.0 stars and 0 users. Callers that
     * fill it through setters must set each field they later read.
     */
    public AppNativeAds() {
    }

    /**
     * The argument order differs from the field order: text comes before iconUrl and mainImageUrl,
     * packageName is fifth, and stars and numberOfUser come last.
     */
    public AppNativeAds(String title, String text, String iconUrl, String mainImageUrl, String packageName, double stars, long numberOfUser) {
        this.title = title;
        this.text = text;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
        this.packageName = packageName;
        this.stars = stars;
        this.numberOfUser = numberOfUser;
    }

    public String getTitle() {
        return title;
    }

    public AppNativeAds setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public AppNativeAds setText(String text) {
        this.text = text;
        return this;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public AppNativeAds setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public AppNativeAds setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public AppNativeAds setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public double getStars() {
        return stars;
    }

    public AppNativeAds setStars(double stars) {
        this.stars = stars;
        return this;
    }

    public long getNumberOfUser() {
        return numberOfUser;
    }

    public AppNativeAds setNumberOfUser(long numberOfUser) {
        this.numberOfUser = numberOfUser;
        return this;
    }
}
