/*
 * Pages a ViewPager through a reusable pool of page holders: a page removed by the pager returns
 * its holder to a queue, and the next page to appear takes a holder from there before a new one is
 * created. Subclasses supply the item count, create holders and bind data to a position. Positions
 * are wrapped into the item range, and reporting every page as changed makes a data change rebuild
 * each page.
 */
package com.quaviro.privacy.autopager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.Queue;

/**
 * RecyclingPagerAdapter提供了一个利用方式来使用固定{@link VH view holders}个数去管理无数多个视图
 */
public abstract class RecyclingPagerAdapter<VH extends RecyclingPagerAdapter.PageHolder> extends PagerAdapter {

    /**
     * 用于持有子view的持有者
     */
    public static class PageHolder {
        public final View view;

        public PageHolder(View view) {
            this.view = view;
        }
    }

    /**
     * Holders whose views have left the pager, handed out first-in first-out by instantiateItem.
     */
    private final Queue<VH> recycled = new LinkedList<VH>();

    /**
     * Maps a page position to the holder currently attached at it.
     */
    private final SparseArray<VH> activeHolders = new SparseArray<VH>();

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as stale, so notifyDataSetChanged makes the pager destroy
        // and re-instantiate each page, recycling and rebinding its holder.
        return POSITION_NONE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps any position into 0 to count minus 1: with 5 items, 12 becomes 2, and -7 becomes
        // -2 after this step and 3 after the next.
        position = position % getCount();
        position = (getCount() + position) % getCount();

        VH holder = recycled.poll();
        if (holder == null) {
            holder = createHolder(container);
        }

        activeHolders.put(position, holder);
        // The view joins the container before bindItem runs, so binding works on a page that is
        // already attached.
        container.addView(holder.view, null);
        bindItem(holder, position);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        final VH holder = (VH) object;
        activeHolders.remove(position);
        container.removeView(holder.view);
        // The holder is queued for reuse before onItemRecycled runs.
        recycled.offer(holder);
        onItemRecycled(holder);
    }

    /**
     * 通知子数据当{@code item}被回收
     */
    public void onItemRecycled(VH item) {

    }

    /**
     * 用特定的position来绑定你的子数据
     */
    public abstract void bindItem(VH holder, int position);

    /**
     * The number of items; the pager shows one page per item.
     */
    public abstract int getItemCount();

    @Override
    public int getCount() {
        return getItemCount();
    }

    /**
     * Rebinds every page to the current data.
     */
    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    /**
     * Takes a page off the pager and keeps its holder for reuse.
     */
    public void recycleItem(ViewGroup container, int position, Object object) {
        destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is its holder, so a view belongs to the page whose holder wraps it.
        return ((PageHolder) o).view == view;
    }

    /**
     * 创建一个新的子持有者
     */
    public abstract VH createHolder(ViewGroup parent);
}
