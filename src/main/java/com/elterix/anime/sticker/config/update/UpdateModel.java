/*
 * Carries an update setting as a mutable record: an enable flag, a version code and name, a title
 * and a message. Each setter returns this, so calls can be chained.
 */
package com.elterix.anime.sticker.config.update;

public class UpdateModel {

    /**
     * Kept as a long, so a version code wider than an int fits without overflow.
     */
    private long versionCode;
    private String versionName;
    private boolean enable;
    private String title;
    private String message;


    /**
     * This is the only constructor, so every value is fixed at creation; enable comes first and
     * versionCode second, unlike the field order.
     */
    public UpdateModel(boolean enable, long versionCode, String versionName, String title, String message) {
        this.enable = enable;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.title = title;
        this.message = message;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public UpdateModel setVersionCode(long versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public UpdateModel setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public UpdateModel setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public UpdateModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public UpdateModel setMessage(String message) {
        this.message = message;
        return this;
    }
}
