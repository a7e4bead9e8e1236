/*
 * Binds GalleryItems to item_gallery_photo cells. A GalleryPhoto item shows only the camera icon
 * with no image, and any other item shows its path's image through Glide. A tap on the camera cell
 * calls onClose, and a tap on a photo calls onPhotoSelect unless the adapter is removable. In
 * removable mode the remove button deletes the item from the list that was passed in, so the owner
 * of that list sees the removal.
 */
package com.qualetra.app.imagesearch.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.qualetra.app.imagesearch.gallery.viewholder.GalleryItem;

import java.util.ArrayList;

/**
 * The photo grid. A GalleryPhoto item is the camera tile, which closes the gallery; a
 * GalleryThumbnail item is a photo, picked on tap. In removable mode each photo has a remove button
 * that drops it from the list instead.
 */
public class GalleryPhotoAdapter extends RecyclerView.Adapter<GalleryPhotoAdapter.PhotoHolder> {

    /**
     * onPhotoSelect receives the photo's path; onClose answers a tap on the camera cell.
     */
    public interface OnPhotoSelectListener {
        void onPhotoSelect(String uri);

        void onClose();
    }

    private final Context context;
    private final ArrayList<GalleryItem> items;
    /**
     * Fixed at construction; it both shows the remove buttons and turns off photo taps.
     */
    private final boolean removable;
    private OnPhotoSelectListener listener;

    public GalleryPhotoAdapter(Context context, ArrayList<GalleryItem> items, boolean removable) {
        this.context = context;
        this.items = items;
        this.removable = removable;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        GalleryItem item = items.get(position);
        // Only GalleryPhoto items are camera cells; every other type, GalleryFolder included,
        // binds as a photo.
        boolean camera = item.getItemType() == GalleryItem.ItemType.GalleryPhoto;
        holder.camera.setVisibility(camera ? View.VISIBLE : View.GONE);
        // The button is shown only on photos in removable mode, though its listener is set on
        // every holder.
        holder.remove.setVisibility(removable && !camera ? View.VISIBLE : View.GONE);
        if (camera) {
            // Clearing cancels any pending load and empties the view, because a recycled holder
            // may still show an earlier photo.
            Glide.with(context).clear(holder.photo);
        } else {
            Glide.with(context).load(item.getPath()).centerCrop().into(holder.photo);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (camera) {
                listener.onClose();
            } else if (!removable) {
                listener.onPhotoSelect(item.getPath());
            }
        });
        holder.remove.setOnClickListener(v -> {
            // Reads the holder's current position at tap time, not the position it was bound at,
            // because removals shift later rows without binding them again: after index 1 is
            // removed, the row bound at 3 is now at 2.
            int index = holder.getAdapterPosition();
            // NO_POSITION comes back while the holder is being removed or a layout is pending, so
            // a quick second tap on the same holder removes nothing.
            if (index != RecyclerView.NO_POSITION) {
                // Removes from the list given to the constructor; PreviewSelectActivity reads that
                // same list when it returns its result.
                items.remove(index);
                notifyItemRemoved(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView camera;
        final ImageView remove;

        PhotoHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.gallery_photo_iv_image);
            camera = view.findViewById(R.id.gallery_photo_iv_camera);
            remove = view.findViewById(R.id.gallery_photo_iv_remove);
        }
    }
}
