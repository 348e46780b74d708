/*
 * Carries a product between screens as a Parcelable, with a constructor that reads fields in the
 * same order writeToParcel writes them: id, name, price, description, image, favorite flag. Price
 * stays a string, so screens show it as given and only append a currency sign. Only the favorite
 * flag has a setter.
 */
package com.evvato.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalog product as the server sends it. The favorite flag is local state, set from the
 * favorites list.
 */
public class Product implements Parcelable {
    private int id;
    private String name;
    private String price;
    private String description;
    private String main_image;
    private boolean is_favorite;

    protected Product(Parcel in) {
        id = in.readInt();
        name = in.readString();
        price = in.readString();
        description = in.readString();
        main_image = in.readString();
        // The favorite flag is packed as a single byte, 1 for true and 0 for false; any nonzero
        // byte reads back as true.
        is_favorite = in.readByte() != 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getMainImage() {
        return main_image;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    /**
     * Changes only this object's flag; ProductAdapter reads it at bind time to choose the filled
     * or outlined heart icon.
     */
    public void setFavorite(boolean favorite) {
        this.is_favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeString(main_image);
        dest.writeByte((byte) (is_favorite ? 1 : 0));
    }
}
