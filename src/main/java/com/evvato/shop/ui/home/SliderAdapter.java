/*
 * Presents the slides to a pager as a seemingly endless loop: it reports 1000 times the real slide
 * count and maps each position back onto the list by remainder. Tapping a slide opens
 * SliderDetailFragment as a bottom sheet, with that slide's image URL, title and link in its
 * arguments.
 */
package com.evvato.shop.ui.home;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.shop.R;
import com.evvato.shop.model.SliderResponse;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    private List<SliderResponse> sliderList;

    public SliderAdapter(List<SliderResponse> sliderList) {
        this.sliderList = sliderList;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        // Example with 3 slides: the count is 3000 and position 1004 binds slide 1004 % 3 = 2. The
        // list is never empty here, because a null or empty list reports zero items and nothing is
        // bound.
        int realPosition = position % sliderList.size();
        SliderResponse slider = sliderList.get(realPosition);
        Picasso.get().load(slider.getImage()).into(holder.sliderImageView);
        // The lambda captures this slide and is replaced on every bind, so a recycled row opens
        // the slide it currently shows.
        holder.itemView.setOnClickListener(view -> {
            openSliderDetail(slider, view);
        });
    }

    @Override
    public int getItemCount() {
        return sliderList != null && !sliderList.isEmpty() ? sliderList.size() * 1000 : 0; // Фальшивый размер для создания бесконечного цикла
    }

    private static void openSliderDetail(SliderResponse slider, View view) {
        SliderDetailFragment dialogFragment = new SliderDetailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones SliderDetailFragment reads.
        args.putString("image_url", slider.getImage());
        args.putString("title", slider.getTitle());
        args.putString("link", slider.getLink());

        dialogFragment.setArguments(args);
        // The view's context must be an AppCompatActivity, or this cast throws.
        dialogFragment.show(((AppCompatActivity) view.getContext()).getSupportFragmentManager(), dialogFragment.getTag());
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView sliderImageView;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            sliderImageView = itemView.findViewById(R.id.slider_image);
        }
    }
}
