/*
 * Shows one slide's image, title and link in a bottom sheet. The layout is inflated in
 * onCreateView and filled from the arguments bundle in onViewCreated. The sheet is sized in
 * onStart, once the dialog exists.
 */
package com.evvato.shop.ui.home;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SliderDetailFragment extends BottomSheetDialogFragment {

    private ImageView detailImage;
    private TextView detailTitle, detailLink;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The unqualified R in this file is the Material library's, so app resources are named
        // with their full package.
        detailImage = view.findViewById(com.evvato.shop.R.id.detail_image);
        detailTitle = view.findViewById(com.evvato.shop.R.id.detail_title);
        detailLink = view.findViewById(com.evvato.shop.R.id.detail_link);

        // Получаем аргументы
        String imageUrl = getArguments().getString("image_url");
        // Arguments must have been set, as SliderAdapter does, or getArguments() returns null and
        // these reads throw; a missing key only yields a null string.
        String title = getArguments().getString("title");
        String link = getArguments().getString("link");

        // Устанавливаем данные
        Picasso.get().load(imageUrl).into(detailImage);
        detailTitle.setText(title);
        detailLink.setText(link);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.evvato.shop.R.layout.fragment_slider_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Настройка высоты BottomSheet
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and then no sizing is
        // done.
        if (dialog != null) {
            // design_bottom_sheet is the container that the Material bottom sheet dialog puts the
            // content in, looked up through the library's R.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // Разворачиваем полностью

                // Устанавливаем высоту BottomSheet в 90% экрана
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // Example: a display 2000 pixels tall gives an 1800-pixel sheet, and the cast
                // drops any fraction. requestLayout makes the new height take effect.
                layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
                bottomSheet.requestLayout();
            }
        }
    }
}
