/*
 * Plain holder for the file path of one photo chosen for the slideshow.
 */
package com.gardavia.photoslide.model;

/** A picked photo, by a readable file path. */
public class ImageData {
    public String imagePath;

    public ImageData(String imagePath) {
        this.imagePath = imagePath;
    }
}
