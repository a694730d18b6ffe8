/*
 * Carries a redirect setting as a mutable record: an enable flag, a title, a message and a target
 * URL. Each setter returns this, so calls can be chained.
 */
package com.elterix.anime.sticker.config.redirect;

public class RedirectModel {

    private boolean enable;
    private String title;
    private String message;
    private String redirectUrl;

    /**
     * There is no no-argument constructor, so all four values must be given up front; the strings
     * are stored as passed, null included.
     */
    public RedirectModel(boolean enable, String title, String message, String redirectUrl) {
        this.enable = enable;
        this.title = title;
        this.message = message;
        this.redirectUrl = redirectUrl;
    }

    public boolean isEnable() {
        return enable;
    }

    public RedirectModel setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RedirectModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public RedirectModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public RedirectModel setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }
}
