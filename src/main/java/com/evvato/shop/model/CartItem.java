/*
 * Holds one cart line that moves between screens as a Parcelable. The protected constructor reads
 * the fields back in exactly the order writeToParcel writes them: id, product, quantity, total,
 * then the selected flag. The two methods must therefore change together. After creation, only
 * quantity and the selected flag have setters, and setQuantity leaves total_price as it was.
 */
package com.evvato.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart line; total_price is the server's price times quantity. The selected flag is local state
 * for the cart's selection mode.
 */
public class CartItem implements Parcelable {
    private int id;
    private Product product;
    private int quantity;
    private double total_price;
    private boolean selected;

    protected CartItem(Parcel in) {
        id = in.readInt();
        // The nested Product is read with Product's own class loader so that its CREATOR can be
        // found; writeToParcel writes it with writeParcelable at the same position.
        product = in.readParcelable(Product.class.getClassLoader());
        quantity = in.readInt();
        total_price = in.readDouble();
        // Booleans travel as one byte: any nonzero byte reads back as true, matching the 1 or 0
        // written in writeToParcel.
        selected = in.readByte() != 0;
    }

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotalPrice() {
        return total_price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(product, flags);
        dest.writeInt(quantity);
        dest.writeDouble(total_price);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
