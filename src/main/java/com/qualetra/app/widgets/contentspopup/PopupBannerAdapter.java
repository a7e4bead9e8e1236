/*
 * One page per DspPopupList item: each holder shows the item's image, loaded with Glide, and
 * reports taps through IClickItemListener with the page's position. The list is kept as given, not
 * copied, so it must not be null, because getItemCount calls size on it. Changes to the list show
 * only after the adapter is notified.
 */
package com.qualetra.app.widgets.contentspopup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.qualetra.app.interfaces.IClickItemListener;
import com.qualetra.app.network.data.popup.DspPopupList;

import java.util.List;

/**
 * Pages of popup banner images; a tap reports the page index. Used by the native popups.
 */
public class PopupBannerAdapter extends RecyclerView.Adapter<PopupBannerAdapter.BannerHolder> {
    private final List<DspPopupList> banners;
    private final IClickItemListener<Integer> clickListener;

    public PopupBannerAdapter(List<DspPopupList> banners, IClickItemListener<Integer> clickListener) {
        this.banners = banners;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_banner, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        DspPopupList banner = banners.get(position);
        // A banner with no image object skips loading.
        if (banner.getDspPopupImg() != null) {
            Glide.with(holder.image).load(banner.getDspPopupImg().getImgUrl()).into(holder.image);
        }
        // The position is read at tap time with getAdapterPosition rather than taken from the
        // bind, so it stays correct if the holder moves. It is NO_POSITION (-1) when the holder is
        // no longer bound to data.
        holder.image.setOnClickListener(v -> clickListener.onClickItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerHolder(View view) {
            super(view);
            // The image view is looked up once per holder and reused on every bind.
            image = view.findViewById(R.id.imgPopupBanner);
        }
    }
}
