/*
 * Shows one image in a dialog: newInstance stores the address in the arguments, and onCreateView
 * reads it back and has Picasso load it into the zoomable view.
 */
package com.evvato.shop.ui.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvato.shop.R;
import com.squareup.picasso.Picasso;

/**
 * Dialog showing one image full size; the PhotoView in the layout gives pinch and double-tap zoom.
 */
public class ZoomImageFragment extends DialogFragment {

    /**
     * Use this factory rather than the bare constructor: arguments survive recreation of the
     * fragment, and onCreateView calls requireArguments, which throws if they were never set.
     */
    public static ZoomImageFragment newInstance(String imageUrl) {
        ZoomImageFragment fragment = new ZoomImageFragment();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zoom_image, container, false);
        ImageView zoomedImage = view.findViewById(R.id.zoomed_image);
        Picasso.get().load(requireArguments().getString("image_url")).into(zoomedImage);
        return view;
    }
}
