/*
 * Shows the hidden pictures of one folder in a swipeable full-screen pager, lets the user rotate,
 * share, export or delete the current picture, and ends the pager with a footer page that can show
 * a feed ad. loadPictures gathers the folder's files from every writable storage path into the
 * adapter before onCreate attaches it to the pager. The options popup leads to confirmAction,
 * which asks for confirmation and then runs an export or delete through AppLockTableUpgrader; its
 * callback drops the file from the adapter and updates the page indicator. Ad views arrive
 * asynchronously into pendingViews and are placed into the footer's ad slot when the footer is
 * created or becomes the current page.
 */
package com.quaviro.privacy.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.money_base.AdItem.AdViewsListener;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.event.ItemRemovedEvent;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.StoragePaths;
import com.quaviro.privacy.widget.ProgressTipsView;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import lib.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureViewActivity extends BaseActivity {
  private PictureAdapter adapter;
  private HackyViewPager viewPager;
  View bottomBar;
  TextView pageIndicator;
  PopupWindow menuPopup;
  ProgressTipsView progressView;

  AlertDialog progressDialog;

  /**
   * The context is cast to Activity, so this must be called from an Activity; the folder key and
   * start position travel as the "folderkey" and "position" extras, and the result comes back
   * under request code 1.
   */
  public static void start(Context ctx,String folder,int position){
    Intent intent = new Intent(ctx,PictureViewActivity.class);
    intent.putExtra("folderkey",folder);
    intent.putExtra("position", position);
    ((Activity)ctx).startActivityForResult(intent, 1);
  }
  private void showMenu(View v) {
    LayoutInflater mInflater = LayoutInflater.from(this);
    View container = mInflater.inflate(R.layout.menu_picture, null);
    container.findViewById(R.id.menu_share).setOnClickListener(clickListener);
    container.findViewById(R.id.menu_export).setOnClickListener(clickListener);
    container.findViewById(R.id.menu_delete).setOnClickListener(clickListener);

    // Measuring with UNSPECIFIED specs lets the menu take its natural size, so the popup can be
    // built with exactly that width and height before it is shown.
    container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int menuHeight = container.getMeasuredHeight();

    menuPopup = new PopupWindow(container, container.getMeasuredWidth(), menuHeight, true);

    menuPopup.setBackgroundDrawable(new BitmapDrawable());
    // A negative x offset of the menu width plus half the anchor width puts the menu's right edge
    // at the anchor's horizontal center; it drops 5dp below the anchor.
    menuPopup.showAsDropDown(v, -container.getMeasuredWidth()+v.getWidth()/2, DensityUtils.dpToPx(this,5));
  }
  /**
   * The dialog and its ProgressTipsView are built once and reused, so later calls only reset the
   * text and progress to 0; the dialog cannot be cancelled by the user.
   */
  private void showProgress(String text){
    if(progressDialog!=null && progressView!=null){
      progressView.setTipsTv(text);
      progressView.setProgress(0);
      progressDialog.show();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    progressView = new ProgressTipsView(this);
    builder.setView(progressView);
    progressView.setTipsTv(text);
    progressView.setProgress(0);
    progressDialog = builder.setCancelable(false).show();
  }
  private void exportPictures(final List<PrivacyFile> selected){

    showProgress(getString(R.string.msg_exporting));
    AppLockTableUpgrader.getInstance()
        .restoreFiles(selected,new AppLockTableUpgrader.OperationCallback(){

          // Export progress is ignored, so the bar stays at 0 until the dialog is dismissed.
          @Override public void onProgress(final int progress) {
          }
          @Override public void onRestored(final List<PrivacyFile> successed){
            if(successed !=null && !successed.isEmpty()){
              // Only the first restored file's id is posted; the lists built by confirmAction hold
              // a single file.
              EventBus.getDefault().post(new ItemRemovedEvent(successed.get(0).id));
            }
            // The event is posted before this check so listeners learn of the change even when the
            // screen is closing, while no UI is touched then.
            if(isFinishing()){
              return;
            }
            dismissProgress();
            // Only a picture that was restored leaves the pager; a failed one stays, as in delete
            // below.
            adapter.removeItems(successed);
            adapter.notifyDataSetChanged();
            // With one selected file, one success gives the success page; zero successes gives the
            // combined message with a failed count of 1 - 0 = 1.
            if(successed.size() == selected.size()) {
              showResultPage(getString(R.string.msg_export_success,successed.size()), true, false);
            }else{
              showResultPage(getString(R.string.msg_export_success,successed.size())
                  +getString(R.string.msg_export_failed,selected.size()-successed.size()), false, false);
            }
            // adapter.size() counts pictures only, not the footer page, so after removing one of 5
            // pictures the text reads "n/4".
            pageIndicator.setText((viewPager.getCurrentItem()+1)+"/"+ adapter.size());
            bottomBar.setVisibility(View.GONE);
          }
          @Override public void onDeleted(final List<PrivacyFile> successed){
          }
          @Override public void onImported(final List<PrivacyFile> imported){
          }
        });
  }
  private void confirmAction(final boolean isMove) {
    // getItem returns null on the footer page, so the menu does nothing there.
    final PrivacyFile item  = adapter.getItem(viewPager.getCurrentItem());
    if(item == null){
      return;
    }
    onSetupComplete();
    final List<PrivacyFile> selected = new ArrayList<>();
    selected.add(item);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(isMove ? R.string.msg_notify_export : R.string.msg_notify_delete)
        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            if(isMove) {
              exportPictures(selected);
            }else{
              deletePictures(selected);
            }
          }
        })
        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
    builder.show();
  }
  private void deletePictures(final List<PrivacyFile> selected){
    showProgress(getString(R.string.msg_delete_please_wait));
    AppLockTableUpgrader.getInstance()
        .deleteFiles(selected,new AppLockTableUpgrader.OperationCallback(){
          @Override public void onRestored(final List<PrivacyFile> successed){
          }
          // Unlike export, the picture is removed from the pager only when every selected file was
          // deleted; a partial result leaves the list untouched.
          @Override public void onDeleted(final List<PrivacyFile> successed){
            if(successed !=null && !successed.isEmpty()){
              EventBus.getDefault().post(new ItemRemovedEvent(successed.get(0).id));
            }
            if(isFinishing()){
              return;
            }
            dismissProgress();
            if(successed.size() == selected.size()) {
              showResultPage(getString(R.string.msg_delete_success,successed.size()), true, false);
              adapter.removeItems(selected);
              adapter.notifyDataSetChanged();
            }else{
              showResultPage(getString(R.string.msg_delete_success,successed.size())
                  +getString(R.string.msg_delete_failed,selected.size()-successed.size()), false, false);

            }
            pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + adapter.size());
            bottomBar.setVisibility(View.GONE);
          }
          @Override public void onImported(final List<PrivacyFile> imported){
          }
          @Override public void onProgress(final int progress){
            // progressView exists here because showProgress ran before deleteFiles was called.
            progressView.setProgress(progress);
          }
        });
  }
  private void dismissProgress(){
    if(progressDialog!=null && progressDialog.isShowing()){
      // A finishing activity is left to close its own windows, so the dialog is not dismissed
      // here.
      if(isFinishing()){
        return;
      }
      progressDialog.dismiss();
    }
  }
  View.OnClickListener clickListener= new View.OnClickListener() {
    @Override public void onClick(final View v) {
      switch(v.getId()){
        case R.id.iv_return:
          finish();
          break;
        case R.id.iv_option:
          showMenu(v);
          break;
        case R.id.iv_rotate:
          // Each picture page carries its position as view id (set in instantiateItem), which is
          // how the current page is found inside the pager.
          View container = viewPager.findViewById(viewPager.getCurrentItem());
          if(container == null){
            return;
          }
          PhotoView photoView = (PhotoView) container.findViewById(R.id.photo_view);
          if (photoView==null){
            return;
          }
          // Rotation is relative, so each tap adds another quarter turn to the current angle.
          photoView.setRotationBy(90);
          break;
        case R.id.menu_share:
          if(menuPopup!=null){
            menuPopup.dismiss();
          }
          PrivacyFile item  = adapter.getItem(viewPager.getCurrentItem());
          if(item!=null) {
            ShareHelper.share(PictureViewActivity.this,item.filePath);
          }
          break;
        case R.id.menu_export:
          if(menuPopup!=null){
            menuPopup.dismiss();
          }
          confirmAction(true);
          break;
        case R.id.menu_delete:
          if(menuPopup!=null){
            menuPopup.dismiss();
          }
          confirmAction(false);
          break;
      }
    }
  };
  /**
   * Results from each writable storage path are concatenated and then reordered by the saved
   * order, so pager positions match the order the caller used for the "position" extra.
   */
  private void loadPictures() {
    String folderKey = getIntent().getStringExtra("folderkey");
    List<String> paths = StoragePaths.getInstance().getWritablePaths();
    List<PrivacyFile> pictures = new ArrayList<>();
    for(String path:paths){
      pictures.addAll(FolderDao.getInstance().queryPrivaciesByFolder(path,0,folderKey));
    }
    AppLockTableUpgrader.getInstance().applySavedOrder(pictures);
    adapter = new PictureAdapter(pictures);
  }
  private FeedAdManager adManager;
  /**
   * Requests 6 feed ads; they arrive later through viewsCallback rather than being returned here.
   */
  private void showAd(){
    if (adManager==null){
      adManager = new FeedAdManager(viewsCallback);
    }
    adManager.loadFeedAds(this,6);
  }
  private List<View> pendingViews;
  AdViewsListener viewsCallback=new AdViewsListener() {
    // A null or empty delivery keeps whatever views were received before.
    @Override public void onViews(final List<View> views) {
      if(views !=null && !views.isEmpty()){
        pendingViews = views;
      }
    }
  };
  /**
   * Replaces the base behaviour with a translucent navigation bar only, and only on KitKat and
   * above.
   */
  @Override public void setTranslucentStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
  }
  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //全屏显示
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_picture_view);
    viewPager = (HackyViewPager) findViewById(R.id.vp_whole_image);
    bottomBar = findViewById(R.id.bottom_bar);
    pageIndicator = (TextView) findViewById(R.id.txtPhotoIndicator);
    loadPictures();
    viewPager.setAdapter(adapter);
    // The pager must already have its adapter, otherwise the start position cannot be applied.
    viewPager.setCurrentItem(getIntent().getIntExtra("position",0));
    findViewById(R.id.iv_return).setOnClickListener(clickListener);
    findViewById(R.id.iv_rotate).setOnClickListener(clickListener);
    findViewById(R.id.iv_option).setOnClickListener(clickListener);
     // The indicator is set from the extra, e.g. position 2 with 5 pictures shows "3/5".
     pageIndicator.setText((getIntent().getIntExtra("position",0)+1)+"/"+ adapter.size());
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(final int state) {
      }
      @Override
      public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels){
      }
      @Override
      public void onPageSelected(final int position) {
        pageIndicator.setText((position+1)+"/"+ adapter.size());
        // Changing page hides the bottom bar that a photo tap may have shown.
        bottomBar.setVisibility(View.GONE);
      }
    });
    showAd();
    MobclickAgent.onEvent(this,"picture_view");
  }
  @Override protected void onDestroy(){
    super.onDestroy();
    if(adManager!=null){
      adManager.release();
    }
  }

  /**
   * Pages are the pictures followed by one extra footer page, which always sits at the last index.
   */
  class PictureAdapter extends PagerAdapter {
    private List<PrivacyFile> pictures=new ArrayList<>();
    private boolean endReported = false;
    public PictureAdapter(List<PrivacyFile> pictures) {
      // A null or empty list keeps the adapter's own empty list, so the pager then has only the
      // footer page.
      if(pictures != null && !pictures.isEmpty()){
        this.pictures = pictures;
      }
    }

    @Override
    public int getCount() {
      // With 4 pictures there are 5 pages and index 4 is the footer.
      return pictures.size() + 1;
    }
    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so page ids and
      // positions are renumbered after a removal.
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      if(position==getCount()-1){
        return createFooterView(container);
      }
      View pageView = getLayoutInflater().inflate(R.layout.picture_view_item,null);
      PhotoView imageView = (PhotoView) pageView.findViewById(R.id.photo_view);
      PrivacyFile item = pictures.get(position);
      // When the file is not present, a temporary path is derived from extra and the cached file's
      // name, and the file is restored there below if it does not exist yet.
      if(!item.isFilePresent()){
        File file = new File(item.extra+ item.cachePath);
        item.filePath = MediaHelper.tempFilePath(item.extra,file.getName());
      }
      if(!new File(item.filePath).exists()){
        FileManager.getInstance().restoreFile(item.extra+item.cachePath,item.filePath);
      }
      try {
        // Any failure while starting the Glide load is caught, leaving the page shown without an
        // image instead of crashing the pager.
        DrawableTypeRequest<String> drawableRequestBuilder =  Glide.with(PictureViewActivity.this).load(item.filePath);
        drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        drawableRequestBuilder.into(imageView);
      }catch (Throwable throwable){
        throwable.printStackTrace();
      }

      container.addView(pageView);
      imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
          // A tap on the photo toggles the bottom bar between visible and gone.
          bottomBar.setVisibility(bottomBar.getVisibility()== View.VISIBLE? View.GONE:View.VISIBLE);
        }
      });
      // This id is what the rotate button uses to find the current page.
      pageView.setId(position);
      return pageView;
    }

    private View createFooterView(final ViewGroup container) {
      View view = getLayoutInflater().inflate(R.layout.picture_view_end,null);
      container.addView(view);
      // The ad slot is filled right away if ad views have already arrived; otherwise
      // setPrimaryItem tries again when the footer becomes current.
      checkFooter(container);
      view.findViewById(R.id.btn_view_again).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View v) {
          viewPager.setCurrentItem(0, true);
        }
      });
      view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View v) {
          finish();
        }
      });
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * Only the first file in the list is removed, matched through PrivacyFile's equals; the
     * callers pass single-file lists.
     */
    public void removeItems(final List<PrivacyFile> successed){
      if(successed !=null && !successed.isEmpty()){
        pictures.remove(successed.get(0));
      }
    }
    @Override
    public boolean isViewFromObject(final View view, final Object o) {
      return view==o;
    }

    /**
     * E.g. with 3 pictures, index 3 is the footer and yields null.
     */
    public PrivacyFile getItem(final int currentItem){
      // The footer page has no picture.
      return currentItem < pictures.size() ? pictures.get(currentItem) : null;
    }
    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object){
      super.setPrimaryItem(container,position,object);
      // Runs on each primary-item update, so the ad slot is retried whenever the footer is
      // current, while endReported keeps the "picture_end" event to once per adapter.
      if(position == this.getCount()-1){
        checkFooter(container);
        if(!endReported){
          endReported = true;
          MobclickAgent.onEvent(PictureViewActivity.this,"picture_end");
        }
      }
    }

    /**
     * 检查视图
     */
    public void checkFooter(ViewGroup container){
      // container is the pager, so the ad slot is looked up among all attached pages; an already
      // filled slot is left alone.
      if(container == null ){
        return;
      }
      FrameLayout content = (FrameLayout) container.findViewById(R.id.adv_content);
      //如果没有视图，就添加一个
      if(content != null && content.getChildCount()<=0){
        addPendingView(content);
      }
    }

    /**
     * 添加广告视图
     */
    private void addPendingView(final FrameLayout content) {
      // The first pending ad view is always the one used; it is detached from any earlier parent
      // first because a view can belong to only one parent at a time.
      if(pendingViews != null && !pendingViews.isEmpty()){
        View view = pendingViews.get(0);
        if(view.getParent()!=null && view.getParent() instanceof ViewGroup){
          ((ViewGroup)view.getParent()).removeView(view);
        }
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        content.addView(view, layoutParams);
        adManager.onViewDetached(view);
      }
    }

    /**
     * Counts pictures only, without the footer page, and is used for the "n/total" indicator.
     */
    public int size(){
      return pictures.size();
    }
  }
}
