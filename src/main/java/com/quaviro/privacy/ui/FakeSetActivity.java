/*
 * Lets the user choose which one of six activity components is enabled: PasswordActivity or one of
 * five others such as FakeWeather and FakeTimeActivity. onCreate binds six FakeAppItemView rows,
 * passing each the component's current enabled state as read from PackageManager, and routes all
 * their clicks through itemClickListener. A click on an unselected row selects at once, or, when a
 * reward ad is ready, first goes through ConfirmDialog, ConfirmCallback, the ad and ResultCallback
 * before selectFakeApp runs. selectFakeApp leaves exactly one row selected and exactly one of the
 * six components enabled, then logs an analytics event.
 */
package com.quaviro.privacy.ui;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.dialog.ConfirmDialog;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PermissionUtils;
import com.quaviro.privacy.widget.FakeAppItemView;
import com.umeng.analytics.MobclickAgent;

/**
 * 伪装设置
 */
public class FakeSetActivity extends BaseActivity {

    /**
     * One row per selectable component; selectFakeApp marks exactly one as selected, so isSelected
     * tells which choice is current.
     */
    FakeAppItemView weatherItem, calendarItem, passwordItem, calculatorItem, timeItem, compassItem;

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the row that is already chosen does nothing: no component is toggled and no
            // event is logged.
            if (v.isSelected()) {
                return;
            }
            //没有广告
            if (!FeedAdManager.isRewardReady(FakeSetActivity.this)) {
                // The selection then happens at once, with no dialog.
                selectFakeApp(v);
                return;
            }
            // Otherwise the choice waits for ConfirmDialog and the reward ad; selectFakeApp runs
            // only if ResultCallback receives a true result.
            confirmThenSelect(v);
        }
    };

    /**
     * @param v 通过参数的id选择
     */
    void selectFakeApp(View v) {
        // Analytics event name, assigned in every case that reaches the logging after the switch.
        String event;
        // Each case selects only its own row and enables only its own component while disabling
        // the other five. For example, tapping fake_weather enables FakeWeather and disables
        // PasswordActivity, FakeCalculator, FakeCalendar, FakeTimeActivity and
        // FakeCompassActivity.
        switch (v.getId()) {
            case R.id.fake_compass:
                passwordItem.setSelected(false);
                weatherItem.setSelected(false);
                calculatorItem.setSelected(false);
                calendarItem.setSelected(false);
                timeItem.setSelected(false);
                compassItem.setSelected(true);
                disableComponent(PasswordActivity.class);
                disableComponent(FakeWeather.class);
                disableComponent(FakeCalculator.class);
                disableComponent(FakeCalendar.class);
                disableComponent(FakeTimeActivity.class);
                enableComponent(FakeCompassActivity.class);
                event = "Fake_compass_C";
                break;
            case R.id.fake_calculator:
                passwordItem.setSelected(false);
                weatherItem.setSelected(false);
                calculatorItem.setSelected(true);
                calendarItem.setSelected(false);
                timeItem.setSelected(false);
                compassItem.setSelected(false);
                disableComponent(PasswordActivity.class);
                disableComponent(FakeWeather.class);
                enableComponent(FakeCalculator.class);
                disableComponent(FakeCalendar.class);
                disableComponent(FakeTimeActivity.class);
                disableComponent(FakeCompassActivity.class);
                event = "Fake_caculator_C";
                break;
            case R.id.fake_weather:
                passwordItem.setSelected(false);
                weatherItem.setSelected(true);
                calculatorItem.setSelected(false);
                calendarItem.setSelected(false);
                timeItem.setSelected(false);
                compassItem.setSelected(false);
                disableComponent(PasswordActivity.class);
                enableComponent(FakeWeather.class);
                disableComponent(FakeCalculator.class);
                disableComponent(FakeCalendar.class);
                disableComponent(FakeTimeActivity.class);
                disableComponent(FakeCompassActivity.class);
                event = "Fake_weather_C";
                break;
            case R.id.fake_calendar:
                passwordItem.setSelected(false);
                weatherItem.setSelected(false);
                calculatorItem.setSelected(false);
                calendarItem.setSelected(true);
                timeItem.setSelected(false);
                compassItem.setSelected(false);
                disableComponent(PasswordActivity.class);
                disableComponent(FakeWeather.class);
                disableComponent(FakeCalculator.class);
                enableComponent(FakeCalendar.class);
                disableComponent(FakeTimeActivity.class);
                disableComponent(FakeCompassActivity.class);
                event = "Fake_calendar_C";
                break;
            case R.id.fake_password:
                passwordItem.setSelected(true);
                weatherItem.setSelected(false);
                calculatorItem.setSelected(false);
                calendarItem.setSelected(false);
                timeItem.setSelected(false);
                compassItem.setSelected(false);
                enableComponent(PasswordActivity.class);
                disableComponent(FakeWeather.class);
                disableComponent(FakeCalculator.class);
                disableComponent(FakeCalendar.class);
                disableComponent(FakeTimeActivity.class);
                disableComponent(FakeCompassActivity.class);
                // The password row logs its own event and returns early, so AppConfig reset below
                // is skipped for this choice.
                MobclickAgent.onEvent(this, "Fake_default_C");
                return;
            case R.id.fake_time:
                //时钟
                passwordItem.setSelected(false);
                weatherItem.setSelected(false);
                calculatorItem.setSelected(false);
                calendarItem.setSelected(false);
                timeItem.setSelected(true);
                compassItem.setSelected(false);
                disableComponent(PasswordActivity.class);
                disableComponent(FakeWeather.class);
                disableComponent(FakeCalculator.class);
                disableComponent(FakeCalendar.class);
                enableComponent(FakeTimeActivity.class);
                disableComponent(FakeCompassActivity.class);
                event = "Fake_time_C";
                break;
            // An id outside the six rows changes nothing and logs nothing.
            default:
                return;
        }
        //数据统计 选择伪装应用埋点
        MobclickAgent.onEvent(this, event);
        // Reached only for the five choices other than the password row.
        AppConfig.getInstance().reset();
    }

    /**
     * @param clazz     要检查的组件
     * @param isDefault 是否是默认class
     * @return 是否启动
     */
    private boolean isComponentEnabled(Class clazz, boolean isDefault) {
        // Android reports COMPONENT_ENABLED_STATE_DEFAULT until setComponentEnabledSetting has
        // been called for this component.
        int state = getPackageManager().getComponentEnabledSetting(new ComponentName(this, clazz));
        // With isDefault, the DEFAULT state also counts as enabled, so PasswordActivity shows as
        // chosen before any choice has been made. The other components count only when they are
        // explicitly ENABLED.
        if (isDefault) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
    }

    private void confirmThenSelect(View view) {
        // A new dialog is made per tap. Its listener keeps the tapped view, so the selection made
        // after the ad knows which row was chosen.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setListener(new ConfirmCallback(this, view));
        dialog.show();
    }

    private void disableComponent(Class clazz) {
        PackageManager manager = getPackageManager();
        ComponentName componentName = new ComponentName(this, clazz);
        // DONT_KILL_APP keeps this app's process running while the component setting changes.
        manager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 启动/显示 一个组件
     *
     * @param clazz 需要启动的class
     */
    private void enableComponent(Class clazz) {
        PackageManager manager = getPackageManager();
        ComponentName componentName = new ComponentName(this, clazz);
        manager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fake_set);
        // All six rows must be found here, because the bind and setOnClickListener calls below
        // dereference each one.
        this.passwordItem = this.findViewById(R.id.fake_password);
        this.weatherItem = this.findViewById(R.id.fake_weather);
        this.calculatorItem = this.findViewById(R.id.fake_calculator);
        this.calendarItem = this.findViewById(R.id.fake_calendar);
        this.timeItem = this.findViewById(R.id.fake_time);
        this.compassItem = this.findViewById(R.id.fake_compass);

        //图标id ,名称 ,启动
        this.passwordItem.bind(R.mipmap.ic_fake_default, PermissionUtils.getAppName(),
                this.isComponentEnabled(PasswordActivity.class, true));

        this.weatherItem.bind(R.mipmap.ic_fake_weather, this.getString(R.string.fake_weather),
                this.isComponentEnabled(FakeWeather.class, false));

        this.calculatorItem.bind(R.mipmap.ic_fake_calculator, this.getString(R.string.fake_calculator),
                this.isComponentEnabled(FakeCalculator.class, false));

        this.calendarItem.bind(R.mipmap.ic_fake_calendar, this.getString(R.string.fake_calendar),
                this.isComponentEnabled(FakeCalendar.class, false));

        this.timeItem.bind(R.mipmap.ic_fake_time, this.getString(R.string.fake_time),
                this.isComponentEnabled(FakeTimeActivity.class, false));

        this.compassItem.bind(R.mipmap.ic_fake_compass, this.getString(R.string.fake_compass),
                this.isComponentEnabled(FakeCompassActivity.class, false));

        // All six rows share one listener; selectFakeApp tells them apart by view id.
        this.passwordItem.setOnClickListener(this.itemClickListener);
        this.weatherItem.setOnClickListener(this.itemClickListener);
        this.calculatorItem.setOnClickListener(this.itemClickListener);
        this.calendarItem.setOnClickListener(this.itemClickListener);
        this.timeItem.setOnClickListener(this.itemClickListener);
        this.compassItem.setOnClickListener(this.itemClickListener);
    }
}
