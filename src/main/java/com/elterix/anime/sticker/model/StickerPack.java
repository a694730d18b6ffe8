package com.elterix.anime.sticker.model;

import java.util.List;

/**
 * Stored in the DB as Gson JSON under these field names. For server packs trayImageFile and the
 * stickers' imageFileName are absolute URLs; for bundled packs they are asset file names.
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String imageDataVersion;
    public String iosAppStoreLink;
    public String androidPlayStoreLink;
    public boolean avoidCache;
    public boolean animatedStickerPack;
    private List<Sticker> stickers;

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
