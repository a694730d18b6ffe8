/*
 * Serves the given fragments as pages and titles them from a fixed array of two string resources.
 */
package com.elterix.anime.sticker.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elterix.anime.sticker.R;

import java.util.ArrayList;

/**
 * The premium screen's tabs: subscriptions first, coins second.
 */
public class PremiumPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position, so the fragment list must hold at most two entries in this order,
     * or getPageTitle throws for position two.
     */
    private final int[] TITLES = new int[]{R.string.subscription, R.string.buy_coins};
    private Context mContext;
    private ArrayList<Fragment> mFragments;

    public PremiumPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
        // With this behavior only the shown page reaches RESUMED; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }
}
