package com.elterix.anime.sticker.util;

import java.util.Arrays;
import java.util.List;

public class AssetPackChecker {
    // Packs shipped in assets/contents.json, with their images under assets/<identifier>/.
    private static final List<String> ASSET_PACKS = Arrays.asList("anime_cats", "anime_dogs");

    public static boolean isAssetPack(String identifier) {
        return ASSET_PACKS.contains(identifier);
    }
}
