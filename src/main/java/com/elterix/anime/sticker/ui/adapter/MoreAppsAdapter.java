/*
 * Lists promoted apps as cards, each with a title, text, icon and main image loaded by Glide, plus
 * an install button. Tapping install first tries a market: URI, which a store app can handle. When
 * no activity can handle that URI, it falls back to the Play Store web page for the same package.
 */
package com.elterix.anime.sticker.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.config.moreapp.AppNativeAds;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * This context is used both for Glide loads and to start the store intents.
     */
    private Context mContext;

    /**
     * Holds the list given to the constructor, so the caller's list decides both the item count
     * and the contents.
     */
    private ArrayList<AppNativeAds> mApps = new ArrayList<>();

    public MoreAppsAdapter(Context context, ArrayList<AppNativeAds> apps) {
        mContext = context;
        mApps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapp, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bind(mApps.get(position));
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvText;
        ImageView imgIcon, imgMain;

        Button btnInstall;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvText = itemView.findViewById(R.id.tv_text);
            imgIcon = itemView.findViewById(R.id.img_icon);
            imgMain = itemView.findViewById(R.id.img_main);
            btnInstall = itemView.findViewById(R.id.btn_install);
        }

        /**
         * A new click listener is set on each bind, so the button opens the app of the item
         * currently bound.
         */
        public void bind(AppNativeAds item) {
            tvTitle.setText(item.getTitle());
            tvText.setText(item.getText());
            Glide.with(mContext).load(item.getIconUrl()).into(imgIcon);
            Glide.with(mContext).load(item.getMainImageUrl()).into(imgMain);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("market://details?id=" + item.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack once the user leaves it,
                    // and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // ActivityNotFoundException means no installed app handles market: URIs; the
                    // same package name is then appended to the web details address instead.
                    try {
                        mContext.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + item.getPackageName())));
                    }
                }
            });
        }
    }
}
