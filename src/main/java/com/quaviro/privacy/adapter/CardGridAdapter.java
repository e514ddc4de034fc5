/*
 * Feeds a card list whose rows are TipList entries told apart by level. Level 0 is drawn as a
 * BannerView, level 1 as an OptionGroupView placeholder, and any other level as an empty View. The
 * constructor adds a level-0 card, whose middle entries come in random order, followed by a
 * level-1 placeholder. The shared BannerListener removes whole lists by level or single items from
 * the level-0 card. addViews puts extra views into the level-0 card and re-sorts the list by
 * level.
 */
package com.quaviro.privacy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.model.TipItem;
import com.quaviro.privacy.model.TipList;
import com.quaviro.privacy.widget.BannerView;
import com.quaviro.privacy.widget.OptionGroupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class CardGridAdapter extends BaseAdapter {

    public List<TipList> items = new ArrayList<>();

    /**
     * Holds the BannerView most recently bound for a level-0 row; refreshCard acts on this view
     * alone.
     */
    private BannerView lastCardView;
    private ItemComparator comparator = new ItemComparator();

    private FeedAdManager host;

    /**
     * This one listener is attached to every bound BannerView, so all of them edit the same items
     * list.
     */
    BannerView.BannerListener callback = new BannerView.BannerListener() {
        @Override
        public FeedAdManager getAdView() {
            return host;
        }

        @Override
        public void onCountChanged(int level) {
            for (TipList item : items) {
                if (item.level == level) {
                    // Only the first list with that level is removed. The break avoids a
                    // ConcurrentModificationException from continuing the for-each.
                    items.remove(item);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onItemRemoved(TipItem tipItem) {
            // The item is removed from the level-0 card by identity (==), not equals. No
            // notifyDataSetChanged follows, unlike onCountChanged.
            TipList card = findCardItem();
            if (card == null) return;
            if (card.items == null || card.items.isEmpty()) return;
            for (TipItem item : card.items) {
                if (item == tipItem) {
                    card.items.remove(item);
                    break;
                }
            }
        }
    };

    private Context context;

    public CardGridAdapter(Context context, FeedAdManager host) {
        this.context = context;
        this.host = host;
        // The random card is added before the placeholder, so level 0 already comes before level 1
        // without sorting. If the card turns out empty, only the placeholder is added.
        addRandomCard();
        items.add(new TipList(1));
    }

    private BannerView bindCard(View view, TipList item) {
        BannerView cv;
        if (view == null || !(view instanceof BannerView)) {
            cv = new BannerView(context);
        } else {
            cv = (BannerView) view;
        }
        cv.setListener(callback);
        cv.onDataUpdated(item);
        return cv;
    }

    private void addRandomCard() {
        TipList tipList = new TipList(0);
        // the middle entries are added in one of four random orders
        int layoutType = new Random().nextInt(4);
        tipList.addLockItem();
        if (layoutType == 0) {
            tipList.addStatusItem();
            tipList.addSecurityItem();
            tipList.addEmailItem();
            tipList.addQuestionItem();
        } else if (layoutType == 1) {
            tipList.addSecurityItem();
            tipList.addStatusItem();
            tipList.addEmailItem();
            tipList.addQuestionItem();
        } else if (layoutType == 2) {
            tipList.addEmailItem();
            tipList.addStatusItem();
            tipList.addSecurityItem();
            tipList.addQuestionItem();
        } else {
            tipList.addQuestionItem();
            tipList.addStatusItem();
            tipList.addSecurityItem();
            tipList.addEmailItem();
        }
        tipList.addDefaultLockItem();
        if (tipList.items.size() == 0) return;
        items.add(tipList);
    }

    public View createPlaceholderView(int position, View view, ViewGroup parent) {
        // A recycled view of another class, such as a BannerView, is not reused; a new
        // OptionGroupView is built instead.
        if (view == null || !(view instanceof OptionGroupView)) {
            view = new OptionGroupView(context);
        }

        ((OptionGroupView) view).resetChildren();

        return view;
    }

    public BannerView getLastCardView() {
        return lastCardView;
    }

    public void addViews(List<View> views) {
        TipList item = findCardItem();
        if (item == null) {
            // With no level-0 card present, an empty one is created so the views have a place to
            // go.
            item = new TipList(0);
            items.add(item);
        }
        // When the card already holds a view item, the new views are dropped and only a refresh is
        // requested. This keeps repeated calls from adding the views twice.
        if (item.containsViewItem()) {
            notifyDataSetChanged();
            return;
        }
        item.addViews(views);
        // Collections.sort is stable, so lists keep their relative order within a level. For
        // example, levels [1, 0] become [0, 1].
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    public TipList findCardItem() {
        for (TipList item : items) {
            if (item.level == 0) return item;
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void refreshCard() {
        if (lastCardView != null) {
            lastCardView.refreshIfNotEmpty();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The level doubles as the view type, so ListView needs it to stay between 0 and 5 to fit
        // getViewTypeCount.
        return items.get(position).level;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TipList item = (TipList) getItem(position);

        if (item.level == 1) {
            return createPlaceholderView(position, convertView, parent);
        } else if (item.level == 0) {
            lastCardView = bindCard(convertView, item);
            return lastCardView;
        }

        // Levels other than 0 and 1 get a new blank View on every bind.
        return new View(context);
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    // -------------------------------------------- supported class ------------------------------
    class ItemComparator implements Comparator<TipList> {
        @Override
        public int compare(TipList lItem, TipList rItem) {
            int lLevel = lItem.level;
            int rLevel = rItem.level;

            if (lLevel > rLevel) {
                return 1;
            } else if (lLevel < rLevel) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
