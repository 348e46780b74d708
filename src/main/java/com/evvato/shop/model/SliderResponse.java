/*
 * Read-only slider entry: an image address, a title and a link, exposed only through getters.
 */
package com.evvato.shop.model;

public class SliderResponse {
    private String image;
    private String title;
    private String link;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
