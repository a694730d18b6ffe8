/*
 * Drives the searchable list of sticker packs. Each row shows the pack's tray icon, name, sticker
 * count, an animated marker, a lock or add/done button, and a "new" label. Row state comes from
 * the pack model plus lookups made on every bind: lock state and creation date from DBProxy, and
 * whitelist state from WhitelistCheck. getFilter narrows the shown list by name or category while
 * the full list stays untouched. Clicks are reported through OnClickedListener with the row's
 * position in the currently shown list.
 */
package com.elterix.anime.sticker.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.util.Constants;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.StickerPackLoader;
import com.elterix.anime.sticker.util.WhitelistCheck;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PackListAdapter extends RecyclerView.Adapter<PackListAdapter.ViewHolder> implements Filterable {

    private final String TAG = this.getClass().getSimpleName();
    private final OnClickedListener mListener;
    /**
     * Holds the full list that every search runs against.
     */
    private List<MyPack> mMyPackList = new ArrayList<>();
    /**
     * Holds the list actually shown; it starts as the same list object as mMyPackList and is
     * replaced by each filter result.
     */
    private List<MyPack> mMyPackListFiltered = new ArrayList<>();

    public PackListAdapter(List<MyPack> myPackList, OnClickedListener listener) {
        mMyPackList = myPackList;
        mMyPackListFiltered = myPackList;
        mListener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pack_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position indexes the filtered list, so while a search is active it differs from the
        // pack's index in the full list.
        holder.bind(mMyPackListFiltered.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mMyPackListFiltered.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView packTitle;
        ImageView icon;
        ImageView icPlay;
        ImageView btnAdd;
        ImageView btnLock;
        ImageView labelNew;

        TextView tvSize;
        MaterialCardView itemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_root);
            packTitle = itemView.findViewById(R.id.tv_pack_title);
            icon = itemView.findViewById(R.id.icon);
            btnAdd = itemView.findViewById(R.id.btn_add);
            btnLock = itemView.findViewById(R.id.btn_lock);
            labelNew = itemView.findViewById(R.id.label_new);
            tvSize = itemView.findViewById(R.id.tv_size);
            icPlay = itemView.findViewById(R.id.icplay);
        }

        /**
         * Each view property is set on both branches of every check because holders are recycled;
         * skipping one would leave the previous pack's icon, lock or label on this row.
         */
        public void bind(final MyPack myPack, int position) {
            final StickerPack item = myPack.getStickerPack();
            LogDebug.d(TAG, "trayImageFile: " + item.trayImageFile);
            if (item.animatedStickerPack) {
                icPlay.setVisibility(View.VISIBLE);
            } else {
                icPlay.setVisibility(View.GONE);
            }

            // The tray icon is requested through the asset URI for every pack, whatever kind of
            // pack it is.
            Uri trayIconUri = StickerPackLoader.getStickerAssetUri(item.identifier, item.trayImageFile);
            LogDebug.d(TAG, "trayIconUri: " + trayIconUri);
            Glide.with(itemView.getContext()).load(trayIconUri).into(icon);

            packTitle.setText(item.name);
            tvSize.setText(item.getStickers().size() + " " + itemView.getContext().getString(R.string.stickers));
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and passed on as given.
                    mListener.onItemClick(myPack, position);
                }
            });
            // The palette index wraps around; with five colors, row 5 reuses color 0.
            itemRoot.setCardBackgroundColor(Color.parseColor(Constants.COLORS[position % Constants.COLORS.length]));

            // A locked pack shows only the lock, and the add/done button is hidden entirely.
            if (DBProxy.getInstance().isLock(item.identifier)) {
                btnLock.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
            } else {
                btnLock.setVisibility(View.GONE);
                btnAdd.setVisibility(View.VISIBLE);
                // A whitelisted pack gets a done icon with no click handler and no ripple, so
                // tapping it does nothing.
                if (WhitelistCheck.isWhitelisted(itemView.getContext(), item.identifier)) {
                    btnAdd.setImageResource(R.drawable.ic_done);
                    btnAdd.setClickable(false);
                    btnAdd.setOnClickListener(null);
                    setBackground(btnAdd, null);
                } else {
                    btnAdd.setImageResource(R.drawable.ic_add);
                    btnAdd.setOnClickListener(v -> mListener.onAddButtonClicked(myPack));
                    // Restores the theme's ripple, because a recycled holder may have had its
                    // background cleared by the whitelisted branch.
                    TypedValue outValue = new TypedValue();
                    btnAdd.getContext().getTheme()
                            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    btnAdd.setBackgroundResource(outValue.resourceId);
                }
            }

            // Label new check
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Date now = new Date();
            // 172800000 ms is 2 × 24 × 60 × 60 × 1000, which is 48 hours before the current
            // instant.
            Date twoDaysAgo = new Date(now.getTime() - 172800000L);

            Date itemCreated = null;
            // If parsing fails, itemCreated stays null and the label is hidden.
            try {
                // Parsed dates fall at midnight local time. With now at 10:00 on day D, a pack
                // created on D-2 parses to 00:00 on D-2, which is not after 10:00 on D-2, so it
                // gets no label; packs created on D-1 or D do get one.
                itemCreated = simpleDateFormat.parse(DBProxy.getInstance().getPackCreated(item.identifier));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (itemCreated != null) {
                LogDebug.d(TAG, "itemCreated: " + simpleDateFormat.format(itemCreated) + " " + simpleDateFormat.format(twoDaysAgo));
            }
            if (itemCreated != null && itemCreated.after(twoDaysAgo)) {
                LogDebug.d(TAG, "check_label_new");
                labelNew.setVisibility(View.VISIBLE);
            } else {
                LogDebug.d(TAG, "check_label_no_new");
                labelNew.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the given drawable as the background; passing null removes the background.
     */
    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. It reads only mMyPackList, never the filtered
        // list, so widening a query finds packs that a narrower one dropped.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The match is case-insensitive and checks whether the query appears anywhere in
                // the pack name or its categories string. An empty query restores the full list.
                // This runs on a background thread, so the shown list is replaced only in
                // publishResults, on the UI thread.
                String charString = charSequence.toString();
                List<MyPack> filtered;
                if (charString.isEmpty()) {
                    filtered = mMyPackList;
                } else {
                    List<MyPack> filteredList = new ArrayList<>();
                    for (MyPack row : mMyPackList) {
                        if (row.getStickerPack().name.toLowerCase().contains(charString.toLowerCase())
                                || row.getCategories().toLowerCase().contains(charString.toLowerCase())
                                ) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing the reference and notifying the whole data set redraws every row; an
                // empty query brings back the original list object.
                mMyPackListFiltered = (ArrayList<MyPack>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnClickedListener {
        void onAddButtonClicked(MyPack myPack);

        void onItemClick(MyPack myPack, int position);
    }


}
