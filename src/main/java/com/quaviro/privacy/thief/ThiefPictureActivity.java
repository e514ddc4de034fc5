/*
 * Shows the stored "thief" pictures full screen in a swipeable pager that ends with one extra
 * closing page. loadPictures lists the directory into PhotoPagerAdapter, and the pager opens at
 * the position sent by the caller. Each picture page's view id is set to its position, which the
 * rotate button uses to find the page currently shown. Tapping a picture shows or hides the
 * toolbar, changing page hides it, and the closing page can jump back to the first picture or
 * finish.
 */
package com.quaviro.privacy.thief;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ThiefPictureActivity extends BaseActivity {

    private HackyViewPager pager;
    private PhotoPagerAdapter pagerAdapter;
    private View toolbar;
    private TextView pageIndicator;

    public static void start(Context ctx, int from, int pos) {
        Intent intent = new Intent(ctx, ThiefPictureActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("position", pos);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.actity_thief_picture_viewer);
        pager = (HackyViewPager) findViewById(R.id.pager);
        toolbar = findViewById(R.id.toolbar);
        pageIndicator = (TextView) findViewById(R.id.page_indicator);
        loadPictures();
        pager.setAdapter(pagerAdapter);
        // The position must match the grid's order, since both screens list the same directory.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        findViewById(R.id.back_iv).setOnClickListener(clickListener);
        findViewById(R.id.rotate_iv).setOnClickListener(clickListener);
        // The count excludes the closing page: position 2 with five files reads "3/5".
        pageIndicator.setText((getIntent().getIntExtra("position", 0) + 1) + "/" + pagerAdapter.getFileCount());

        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                pageIndicator.setText((position + 1) + "/" + pagerAdapter.getFileCount());
                toolbar.setVisibility(View.GONE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        MobclickAgent.onEvent(this, "thief_picture_view");
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_iv:
                    finish();
                    break;
                case R.id.rotate_iv:
                    int index = pager.getCurrentItem();
                    // Works because instantiateItem sets each picture page's id to its position.
                    View view = pager.findViewById(index);
                    if (view == null) {
                        return;
                    }
                    PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                    if (photoView == null) {
                        return;
                    }
                    // Rotation adds 90 degrees each tap, so four taps return the picture to
                    // upright.
                    photoView.setRotationBy(90.0F);
                    break;
            }
        }
    };

    private void loadPictures() {
        File dir = getExternalFilesDir("thief");
        // dir is null while the storage is not mounted, and sub is null when listing fails.
        File[] sub = dir == null ? null : dir.listFiles();
        List<File> filePaths = new ArrayList<File>();
        if (sub != null) {
            for (File file : sub) {
                filePaths.add(file);
            }
        }
        pagerAdapter = new PhotoPagerAdapter(filePaths);
    }

    /**
     * Pages 0 to files.size() - 1 show pictures and the last page is the closing page; endReached
     * makes its analytics event fire once per adapter.
     */
    class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private boolean endReached = false;

        public PhotoPagerAdapter(List<File> pictures) {
            // Field initializers run before the constructor body, so files keeps its empty list
            // when the argument is null or empty.
            if (pictures != null && !pictures.isEmpty()) {
                files = pictures;
            }
        }


        private List<File> files = new ArrayList<File>();

        @Override
        public int getCount() {
            // One extra page for the closing screen, so an empty directory still has a count of 1.
            return files.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        private View createEndPage(ViewGroup container) {
            View endView = getLayoutInflater().inflate(R.layout.layout_end, null);
            container.addView(endView);
            checkLayout(container);
            endView.findViewById(R.id.view_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls back to the first page with animation.
                    pager.setCurrentItem(0,true);
                }
            });
            endView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return endView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The last index is always the closing page, so files.get is never called with
            // files.size().
            if (position == getCount() - 1) {
                return createEndPage(container);
            }
            View view = getLayoutInflater().inflate(R.layout.photo_view, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            File file = files.get(position);
            try {
                // A Throwable from starting the load is printed, and the page is still added
                // without the picture.
                Glide.with(ThiefPictureActivity.this).load(file).into(photoView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            container.addView(view);

            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            view.setId(position);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Runs each time the closing page becomes primary; the flag limits the event to the
            // first time.
            if (position == getCount() - 1) {
                checkLayout(container);
                if(!endReached){
                    endReached = true;
                    MobclickAgent.onEvent(ThiefPictureActivity.this, "thief_picture_end");
                }

            }
        }

        public void checkLayout(ViewGroup container){
            if(container == null){
                return;
            }
            FrameLayout frameLayout = (FrameLayout)container.findViewById(R.id.ad_container);
            if(frameLayout != null && frameLayout.getChildCount()>0){

            }
        }

        /**
         * Counts only picture files, leaving out the closing page.
         */
        public int getFileCount() {
            return files.size();
        }
    }

}
