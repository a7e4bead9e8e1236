/*
 * Binds GalleryItems that each wrap a FolderInfo to item_gallery_folder rows: the name, the path
 * when showPath is set, and a thumbnail loaded by Glide with center crop. The selected index and
 * showPath are fixed at construction, so a new selection needs a new adapter. A tap passes the
 * folder's name and path to the listener set through setOnFolderSelectListener, and taps do
 * nothing while no listener is set.
 */
package com.qualetra.app.imagesearch.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.qualetra.app.imagesearch.gallery.viewholder.GalleryItem;

import java.util.ArrayList;

import model.FolderInfo;

/**
 * The folder list of the gallery: thumbnail and name of each folder; the row at selectedPosition is
 * marked, and showPath adds the folder path under the name.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    /**
     * Receives the tapped folder's name and path.
     */
    public interface OnFolderSelectListener {
        void onFolderSelect(String strName, String strPath);
    }

    private final Context context;
    private final ArrayList<GalleryItem> items;
    /**
     * Compared with each bound position; a value outside 0 to getItemCount() - 1, such as -1,
     * marks no row.
     */
    private final int selectedPosition;
    private final boolean showPath;
    /**
     * May be null. The click handler reads this field at tap time, so a listener set after binding
     * still gets taps.
     */
    private OnFolderSelectListener listener;

    public FolderAdapter(Context context, ArrayList<GalleryItem> items, int selectedPosition, boolean showPath) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.showPath = showPath;
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        // Expects every item to carry a FolderInfo.
        FolderInfo folder = items.get(position).getFolderInfo();
        holder.name.setText(folder.getName());
        holder.path.setText(folder.getPath());
        // GONE takes no space, so rows without a path are shorter.
        holder.path.setVisibility(showPath ? View.VISIBLE : View.GONE);
        // Set on every bind, false included, because a recycled row can still carry the selected
        // state of the position it showed before.
        holder.itemView.setSelected(position == selectedPosition);
        // Loading into the holder's ImageView replaces any earlier Glide request for that view, so
        // a recycled row does not end up with another folder's thumbnail.
        Glide.with(context).load(folder.getThumbnail()).centerCrop().into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The folder captured at bind time is the one reported, so a tap always names the
                // row's own folder.
                listener.onFolderSelect(folder.getName(), folder.getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView path;

        FolderHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.gallery_folder_iv_thumbnail);
            name = view.findViewById(R.id.gallery_folder_tv_name);
            path = view.findViewById(R.id.gallery_folder_tv_path);
        }
    }
}
