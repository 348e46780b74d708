/*
 * Builds a read-only product page from its arguments each time the view is created; nothing is
 * fetched except the image, which Picasso loads into the view.
 */
package com.evvato.shop.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvato.shop.R;
import com.evvato.shop.model.Product;
import com.squareup.picasso.Picasso;

/**
 * Shows the product passed as a Parcelable under "product": image, name, price and description.
 */
public class ProductDetailFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        // requireArguments throws IllegalStateException when the fragment has no arguments; a
        // missing "product" entry gives null, and the next line then throws NullPointerException.
        Product product = requireArguments().getParcelable("product");

        Picasso.get().load(product.getMainImage()).into((ImageView) view.findViewById(R.id.product_image));
        ((TextView) view.findViewById(R.id.product_name)).setText(product.getName());
        ((TextView) view.findViewById(R.id.product_price)).setText(product.getPrice() + " ₽");
        ((TextView) view.findViewById(R.id.product_description)).setText(product.getDescription());
        return view;
    }
}
