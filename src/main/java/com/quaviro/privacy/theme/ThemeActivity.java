/*
 * Shows four theme swatches, marks the saved one as selected, and saves a new theme index when a
 * swatch is tapped. A tap stores the index in AppConfig, and selectTheme then updates the
 * selection marks and repaints the themed layout. Closing the screen by any path posts a
 * settings-changed event.
 */
package com.quaviro.privacy.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.event.SettingsChangedEvent;
import com.quaviro.privacy.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class ThemeActivity extends BaseActivity {
    private ImageView themeImageOne, themeImageZero, themeImageThree, themeImageTwo;
    private ThemeRelativeLayout themeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        themeImageOne = (ImageView) findViewById(R.id.theme_image_one);
        themeImageZero = (ImageView) findViewById(R.id.theme_image_zero);
        themeImageThree = (ImageView) findViewById(R.id.theme_image_three);
        themeImageTwo = (ImageView) findViewById(R.id.theme_image_two);
        themeLayout = (ThemeRelativeLayout) findViewById(R.id.theme_layout);


        themeImageOne.setOnClickListener(themeClickListener);
        themeImageZero.setOnClickListener(themeClickListener);
        themeImageThree.setOnClickListener(themeClickListener);
        themeImageTwo.setOnClickListener(themeClickListener);
        // The initial selection comes from the stored index, so the screen opens showing the
        // current theme.
        selectTheme(AppConfig.getInstance().getThemeIndex());
    }

    /**
     * The view ids map to fixed indices 0 to 3, and the index is stored before selectTheme
     * repaints the layout.
     */
    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.theme_image_zero:
                    AppConfig.getInstance().setThemeIndex(0);
                    selectTheme(0);
                    break;
                case R.id.theme_image_one:
                    AppConfig.getInstance().setThemeIndex(1);
                    selectTheme(1);
                    break;
                case R.id.theme_image_three:
                    AppConfig.getInstance().setThemeIndex(3);
                    selectTheme(3);
                    break;
                case R.id.theme_image_two:
                    AppConfig.getInstance().setThemeIndex(2);
                    selectTheme(2);
                    break;
                default:
                    break;
            }
            // The analytics event is recorded for every click that reaches this listener,
            // including one from an unmatched id.
            MobclickAgent.onEvent(ThemeActivity.this, "theme_select");
        }
    };

    /**
     * Clears all four marks first, so exactly one swatch is marked for 0 to 3 and none for any
     * other value. The layout then re-reads its color from AppConfig.
     */
    private void selectTheme(int position) {
        themeImageOne.setSelected(false);
        themeImageZero.setSelected(false);
        themeImageThree.setSelected(false);
        themeImageTwo.setSelected(false);
        if (position == 0) {
            themeImageZero.setSelected(true);
        } else if (position == 1) {
            themeImageOne.setSelected(true);
        } else if (position == 3) {
            themeImageThree.setSelected(true);
        } else if (position == 2) {
            themeImageTwo.setSelected(true);
        }
        themeLayout.refreshColor();
    }

    /**
     * Posting after super.finish on the default EventBus means every way of leaving, including
     * onClickBack, tells subscribers that settings changed.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new SettingsChangedEvent());
    }
    public void onClickBack(View v) {
        finish();
    }

}
