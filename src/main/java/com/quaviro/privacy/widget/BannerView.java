/*
 * Shows a horizontally paged banner of tip cards and ad views, sized to the screen width, with a
 * dot indicator below. The host pushes a TipList through onDataUpdated, which hands the items to
 * BannerAdapter. In bindItem the adapter fills one FrameLayout page per item, building a new child
 * or reusing the current one. Removing a card from inside a TipCardView drops its item and reports
 * it to the BannerListener, then either refreshes the pages or reports a count of zero. The host
 * starts and stops auto scrolling through the pager.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.autopager.CircleIndicator;
import com.quaviro.privacy.autopager.RecyclingPagerAdapter;
import com.quaviro.privacy.model.TipItem;
import com.quaviro.privacy.model.TipList;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {
    private AutoViewPager viewPager;
    private CircleIndicator indicator;
    /**
     * Receives item removals and count changes, and supplies the FeedAdManager used when ad pages
     * are bound. It is read on every ad bind, so it must be set before ad items appear.
     */
    BannerListener listener;
    private BannerAdapter adapter;

    public BannerView(Context context){
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.banner_layout, this);
        viewPager = (AutoViewPager) findViewById(R.id.view_pager);
        indicator = (CircleIndicator) findViewById(R.id.pager_indicator);
        // The pager is the screen width less 20 dp, with a 1280:720 aspect. The code multiplies
        // before dividing so integer division loses little. For example, a 1080 px screen at
        // density 3 gives 1080 - 60 = 1020 px wide and 1020 * 720 / 1280 = 573 px tall.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 720 / 1280);
        params.gravity = Gravity.CENTER;
        viewPager.setLayoutParams(params);
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setDotMargin(9);
        indicator.setRadius(2f);
        indicator.setPaddingBottom(0);
        indicator.setPaddingTop(2);
        indicator.setSelected_color(AppConfig.getInstance().getThemeColor());
        indicator.setUnselected_color(0xff8d7e7e);
        indicator.setViewPager(viewPager);
    }

    /**
     * Returns this so the listener can be set in a chain right after construction.
     */
    public BannerView setListener(BannerListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Skips the refresh while there are no pages.
     */
    public void refreshIfNotEmpty(){
        if(adapter != null && adapter.getItemCount() > 0){
            adapter.notifyItemsChanged();
        }
    }

    public void onDataUpdated(TipList tipList){
        adapter.setItems(tipList.items);
        // The selected dot color is read again here, so a theme color changed since construction
        // shows up.
        indicator.setSelected_color(AppConfig.getInstance().getThemeColor());
    }

    public void startAutoScroll(){
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll(){
        viewPager.stopAutoScroll();
    }

    public class BannerAdapter extends RecyclingPagerAdapter<RecyclingPagerAdapter.PageHolder> {
        List<TipItem> items = new ArrayList<>();
        /**
         * Shared by every TipCardView the adapter creates; it removes the first item whose type
         * matches.
         */
        TipCardView.OnRemoveListener removeListener = new TipCardView.OnRemoveListener() {
            @Override
            public void remove(int type) {
                for(TipItem item : items){
                    if(item.type == type){
                        // Removing while iterating works only because the loop breaks right after;
                        // another pass over the list would throw ConcurrentModificationException.
                        items.remove(item);
                        if(listener != null){
                            listener.onItemRemoved(item);
                        }
                        break;
                    }
                }
                // With no items left the pages are not refreshed; the listener is told the count
                // is zero instead.
                if(items.isEmpty()){
                    if(listener != null){
                        listener.onCountChanged(0);
                    }
                }else{
                    adapter.notifyItemsChanged();
                }
            }
        };

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void bindItem(RecyclingPagerAdapter.PageHolder holder, int position) {
            TipItem tipItem = items.get(position);
            ViewGroup container = (ViewGroup) holder.view;
            // Types 0, 2, 3, 4 and 6 are drawn as tip cards; any other type is an ad whose view is
            // carried by the item itself.
            switch (tipItem.type) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                    // A recycled page that already holds a TipCardView is reused by changing its
                    // step, so cards are not rebuilt on every bind.
                    if(container.getChildCount() > 0 && container.getChildAt(0) instanceof TipCardView){
                        TipCardView cardView = (TipCardView) container.getChildAt(0);
                        cardView.setStep(tipItem.type);
                    }else{
                        container.removeAllViews();
                        TipCardView cardView = new TipCardView(container.getContext(), 1);
                        cardView.setRemoveListener(removeListener);
                        cardView.setStep(tipItem.type);
                        container.addView(cardView);
                    }
                    break;
                default:
                    View ad = tipItem.view;
                    // A View can have only one parent. The ad is therefore detached from wherever
                    // it was before being added here, or addView would throw
                    // IllegalStateException.
                    if(container.getChildCount() == 0){
                        if(ad.getParent() != null){
                            ViewGroup parent = (ViewGroup) ad.getParent();
                            parent.removeView(ad);
                        }
                        container.addView(ad);
                    }else if(container.getChildAt(0) != ad){
                        container.removeAllViews();
                        if(ad.getParent() != null){
                            ViewGroup parent = (ViewGroup) ad.getParent();
                            parent.removeView(ad);
                        }
                        container.addView(ad);
                    }
                    listener.getAdView().onViewDetached(ad);
                    break;
            }
        }

        public void setItems(List<TipItem> items) {
            if(items == null){
                return;
            }
            // Only a list whose length differs from the current one replaces the items. A list of
            // equal length, even with other contents, leaves them as they are.
            if(items.size() == this.items.size()){
                return;
            }
            this.items.clear();
            if(items != null){
                this.items.addAll(items);
            }
            viewPager.setPageMargin(DensityUtils.dpToPx(MainApp.getAppContext(), 10));
            // The indicator is hidden for exactly one page; with zero or several pages it stays
            // visible.
            indicator.setVisibility(getItemCount() == 1 ? GONE : VISIBLE);
            notifyItemsChanged();
        }

        @Override
        public void notifyItemsChanged() {
            super.notifyItemsChanged();
        }

        @Override
        public void recycleItem(ViewGroup container, int position, Object object) {
            super.recycleItem(container, position, object);
        }

        @Override
        public RecyclingPagerAdapter.PageHolder createHolder(ViewGroup viewGroup) {
            // Each page starts as an empty FrameLayout that bindItem fills.
            FrameLayout layout = new FrameLayout(viewGroup.getContext());
            return new RecyclingPagerAdapter.PageHolder(layout);
        }
    }

    public interface BannerListener {
        FeedAdManager getAdView();
        void onCountChanged(int count);
        void onItemRemoved(TipItem item);
    }
}
