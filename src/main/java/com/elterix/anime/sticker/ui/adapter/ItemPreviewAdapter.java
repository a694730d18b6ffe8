/*
 * Feeds a grid of sticker previews for one pack, colors each card from a fixed palette, and
 * reports the sticker through the Listener when its card is tapped. Stickers from packs bundled in
 * assets load by asset URI into the drawee view; stickers from other packs load with Glide from
 * the app's files directory. notifyStickerDownloaded lets the owner redraw a single cell once that
 * sticker's file exists.
 */
package com.elterix.anime.sticker.ui.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.util.AssetPackChecker;
import com.elterix.anime.sticker.util.Constants;
import com.elterix.anime.sticker.util.StickerPackLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemPreviewAdapter extends RecyclerView.Adapter<ItemPreviewAdapter.ViewHolder> {
    private Listener mListener;
    private List<Sticker> mStickers = new ArrayList<>();

    /**
     * Holds the pack identifier, which decides between asset and downloaded storage and also names
     * the folder under the files directory.
     */
    private String mIdentify;

    public ItemPreviewAdapter(StickerPack stickerPack, Listener listener) {
        mListener = listener;
        mIdentify = stickerPack.identifier;
        mStickers = stickerPack.getStickers();
        // A pack with no sticker list gives an empty grid instead of failing in getItemCount.
        if (mStickers == null) {
            mStickers = new ArrayList<>();
        }
    }

    /**
     * Matches by imageFileName and redraws only the first matching row; if no sticker matches,
     * nothing is refreshed.
     */
    public void notifyStickerDownloaded(Sticker sticker) {
        for (int i = 0; i < mStickers.size(); i++) {
            if (mStickers.get(i).imageFileName.equals(sticker.imageFileName)) {
                this.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Holders are not reused once they leave the screen, so each bind works on a freshly
        // inflated cell.
        holder.setIsRecyclable(false);
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView itemRoot;
        SimpleDraweeView imgSticker;
        ImageView imgAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_root);
            imgSticker = itemView.findViewById(R.id.img_sticker);
            imgAdd = itemView.findViewById(R.id.img_add);
        }

        public void bind(final int position) {
            // The +1 shifts the palette by one relative to PackListAdapter; with five colors,
            // position 4 uses color 0.
            itemRoot.setCardBackgroundColor(Color.parseColor(Constants.COLORS[(position + 1) % Constants.COLORS.length]));
            imgAdd.setVisibility(View.GONE);
            final Sticker sticker = mStickers.get(position);

            if (AssetPackChecker.isAssetPack(mIdentify)) {
                Uri stickerUri = StickerPackLoader.getStickerAssetUri(mIdentify, sticker.imageFileName);
                imgSticker.setImageURI(stickerUri);
            } else {
                // Only the last path segment names the file on disk, so both "packs/x/a.webp" and
                // "a.webp" resolve to the identifier folder's a.webp.
                String stickerId = Uri.parse(sticker.imageFileName).getLastPathSegment();
                File file = new File(itemView.getContext().getFilesDir(), mIdentify + "/" + stickerId);
                Glide.with(itemView.getContext()).load(file).into(imgSticker);
            }


            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sticker captured at bind time is passed on, so the listener gets the
                    // item this cell was drawn for.
                    mListener.OnViewSticker(sticker);
                }
            });
        }
    }

    public interface Listener {
        void OnViewSticker(Sticker sticker);
    }
}
