/*
 * Plain data holder that ties a StickerPack to an identifier, a categories string, an int look
 * value and a created string. It is filled either through the five-argument constructor or through
 * setters that return this, so calls can be chained, e.g. new MyPack().setLook(1).setCreated(s).
 */
package com.elterix.anime.sticker.model;

public class MyPack {
   private String packIdentify;
   private String categories;
   private int look;
   private StickerPack stickerPack;
   private String created;

    public MyPack() {
    }

    /**
     * The argument order differs from the field order: stickerPack comes third and look fourth, so
     * callers must not pass look before the pack.
     */
    public MyPack(String packIdentify, String categories, StickerPack stickerPack, int look, String created) {
        this.packIdentify = packIdentify;
        this.categories = categories;
        this.stickerPack = stickerPack;
        this.look = look;
        this.created = created;
    }

    public String getPackIdentify() {
        return packIdentify;
    }

    public MyPack setPackIdentify(String packIdentify) {
        this.packIdentify = packIdentify;
        return this;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public MyPack setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
        return this;
    }

    public int getLook() {
        return look;
    }

    public MyPack setLook(int look) {
        this.look = look;
        return this;
    }

    public String getCreated() {
        return created;
    }

    public MyPack setCreated(String created) {
        this.created = created;
        return this;
    }

    public String getCategories() {
        return categories;
    }

    public MyPack setCategories(String categories) {
        this.categories = categories;
        return this;
    }
}
