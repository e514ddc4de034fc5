/*
 * Shows the audio play list as a dimmed full-screen overlay with a card across the bottom half.
 * The card holds a status line for the play mode and track count, and one row per PrivacyFile.
 * setData attaches the list once, and show and hide run the fade and card slide animations. A row
 * tap hands its file to AudioPlayService to switch playback, then hides the overlay. The row whose
 * path AudioPlayManager reports as playing is drawn in the theme color with a spinning icon.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.service.AudioPlayService;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.AudioPlayManager;
import com.quaviro.privacy.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAudioListView extends FrameLayout {
    private View contentView;
    private ListView listView;
    private PlayListAdapter adapter;
    private List<PrivacyFile> data;
    private ImageView statusIcon;
    private TextView statusText;

    public PlayAudioListView(Context context) {
        this(context, null);
    }

    public PlayAudioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // 0xcc is the alpha byte, so the backdrop is black at about 80% opacity.
        setBackgroundColor(0xcc000000);
        LayoutInflater.from(context).inflate(R.layout.play_list_layout, this);
        contentView = findViewById(R.id.card);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusText = (TextView) findViewById(R.id.status_text);
        listView = (ListView) findViewById(R.id.listview);
        // Same view as contentView, since both look up R.id.card.
        View card = findViewById(R.id.card);
        // The card spans the full width and half the screen height, anchored to the bottom. For
        // example, a 1920 px tall screen gives a 960 px card.
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.getScreenHeight(getContext()) / 2);
        cardParams.gravity = Gravity.BOTTOM;
        card.setLayoutParams(cardParams);
        // Runs before any data is set, so at first the status shows only the play mode.
        updateStatus();
        // Taps that reach the overlay itself close it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * A hidden track's name holds JSON: the title is "t", falling back to "d", and the artist is
     * "ar", or unknownArtist when empty. If parsing fails, the name itself is the title and the
     * artist is unknownArtist.
     */
    public static void showTrackName(String name, TextView titleText, TextView artistText, int unknownArtist) {
        try {
            JSONObject json = new JSONObject(name);
            titleText.setText(!TextUtils.isEmpty(json.optString("t")) ? json.optString("t") : json.optString("d"));
            if (TextUtils.isEmpty(json.optString("ar"))) {
                artistText.setText(unknownArtist);
            } else {
                artistText.setText(json.optString("ar"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            titleText.setText(name);
            artistText.setText(unknownArtist);
        }
    }

    public void hide() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
        // The fade and the card slide start together. GONE is applied after the same 300 ms, so
        // the view is not removed before the fade ends.
        animation.setDuration(300);
        startAnimation(animation);
        Animation cardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_right_out);
        contentView.startAnimation(cardAnimation);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 300);
    }

    public void show() {
        // Visibility is set first so the fade-in and slide-in have a visible view to run on.
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(300);
        startAnimation(animation);
        Animation cardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_right_in);
        contentView.startAnimation(cardAnimation);
    }

    public void updateStatus() {
        // Modes 0 and 1 each pick their own text and icon; every other value falls to the third
        // branch. The track count is appended only once data has been set.
        int type = AppConfig.getInstance().getPlayMode(0);
        StringBuilder text = new StringBuilder();
        if (type == 0) {
            text.append(getResources().getString(R.string.media_mode_total));
            statusIcon.setImageResource(R.drawable.play_list_loop);
        } else if (type == 1) {
            text.append(getResources().getString(R.string.play_mode_only_one));
            statusIcon.setImageResource(R.drawable.play_list_loop_one);
        } else {
            text.append(getResources().getString(R.string.play_mode_random));
            statusIcon.setImageResource(R.drawable.play_list_loop_shuffle);
        }
        if (data != null) {
            text.append(getResources().getString(R.string.play_list_tip, data.size()));
        }
        statusText.setText(text.toString());
    }

    public void setData(List<PrivacyFile> data) {
        // Once an adapter exists, later calls ignore the passed list and only refresh the rows.
        // The adapter keeps the first list by reference, so changes made to that list show up
        // after this call. The status line is not recomputed on this path.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        this.data = data;
        adapter = new PlayListAdapter();
        adapter.setItems(data);
        listView.setAdapter(adapter);
        updateStatus();
    }

    class PlayListAdapter extends BaseAdapter {
        List<PrivacyFile> items = new ArrayList<>();

        public void setItems(List<PrivacyFile> items){
            if(items == null){
                return;
            }
            // Keeps the caller's list rather than a copy; a null list leaves the current one,
            // empty by default, in place.
            this.items = items;
            notifyDataSetChanged();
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
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so both branches below set the colors and the icon
            // state to undo what a previous item left behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.media_list_item, null);
            }
            final TextView numberText = (TextView) convertView.findViewById(R.id.number_tv);
            final TextView titleText = (TextView) convertView.findViewById(R.id.title_name);
            final TextView artistText = (TextView) convertView.findViewById(R.id.artist_name);
            final ImageView statusIcon = (ImageView) convertView.findViewById(R.id.status_tip);
            final PrivacyFile item = (PrivacyFile) getItem(position);
            if (AudioPlayManager.getInstance().isPlaying(item.path)) {
                numberText.setTextColor(AppConfig.getInstance().getThemeColor());
                titleText.setTextColor(AppConfig.getInstance().getThemeColor());
                artistText.setTextColor(AppConfig.getInstance().getThemeColor());
                Animation circleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.an_rotate);
                circleAnimation.setInterpolator(new LinearInterpolator());
                statusIcon.startAnimation(circleAnimation);
                statusIcon.setVisibility(VISIBLE);
            } else {
                numberText.setTextColor(getResources().getColor(R.color.item_text));
                titleText.setTextColor(getResources().getColor(R.color.item_text));
                artistText.setTextColor(getResources().getColor(R.color.item_text_sub));
                // Stops a rotation left on a recycled row that last showed the playing track.
                statusIcon.clearAnimation();
                statusIcon.setVisibility(GONE);
            }
            // Positions are zero-based, so the first row shows 1.
            numberText.setText(String.valueOf(position + 1));
            showTrackName(item.name, titleText, artistText, R.string.unknown_artist);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching the audio and hiding happen on the same tap, so the list closes as
                    // the chosen track is handed off.
                    AudioPlayService.switchAudio(getContext(), item);
                    hide();
                }
            });
            return convertView;
        }
    }

}
