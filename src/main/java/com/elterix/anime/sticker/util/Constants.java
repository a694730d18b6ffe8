package com.elterix.anime.sticker.util;

public class Constants {
    // Light pastel card backgrounds; the text drawn over them is dark.
    public static final String[] COLORS = {
            "#FFD6E0", "#FFE8CC", "#FFF6C7", "#DDF5D8",
            "#D4F1F4", "#D6E4FF", "#E6DBFF", "#F8DDF5"
    };
}
