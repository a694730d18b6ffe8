/*
 * One sticker of a pack: the name of its image file and the emojis that go with it.
 */
package com.elterix.anime.sticker.model;

import java.util.List;

public class Sticker {
    public String imageFileName;
    public List<String> emojis;
}
