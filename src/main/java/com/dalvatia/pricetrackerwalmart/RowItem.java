/*
 * Holds one list row's image id, title, price text and boxed rating. The constructor sets them
 * once, and there are no setters.
 */
package com.dalvatia.pricetrackerwalmart;

public class RowItem {
    private String imageId;
    private String price;
    private Float rating;
    private String title;

    /**
     * The constructor takes title before price, which is not the order the fields are declared in.
     */
    public RowItem(String imageId, String title, String price, Float rating) {
        this.imageId = imageId;
        this.title = title;
        this.price = price;
        this.rating = rating;
    }

    public String getImageId() {
        return this.imageId;
    }

    public String getPrice() {
        return this.price;
    }

    public Float getRating() {
        return this.rating;
    }

    public String getTitle() {
        return this.title;
    }
}
