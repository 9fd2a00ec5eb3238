/*
 * Binds each PartnerMedia item of the given list to a row showing its title and the image loaded
 * from its url.
 */
package com.alrovik.partner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.models.PartnerMedia;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The dashboard's media strip: each partner media item's image and title.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    private final ArrayList<PartnerMedia> mediaList;

    public MediaAdapter(ArrayList<PartnerMedia> mediaList) {
        this.mediaList = mediaList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PartnerMedia media = mediaList.get(position);
        holder.tvTitle.setText(media.title);
        // Glide.with(view) ties the load to the view's lifecycle; the app logo shows until the
        // image arrives, and a recycled row's new load replaces its old one.
        Glide.with(holder.ivMedia).load(media.url).placeholder(R.drawable.ic_logo).into(holder.ivMedia);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivMedia;
        final TextView tvTitle;

        ViewHolder(View view) {
            super(view);
            ivMedia = view.findViewById(R.id.ivMedia);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
