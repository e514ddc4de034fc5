/*
 * A progress bar with a tips text, inflated from a layout; callers set the progress and the text
 * separately.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.privacy.R;

public class ProgressTipsView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView tipsText;

    public ProgressTipsView(Context context){
        this(context, null);
    }

    public ProgressTipsView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.progress_with_tips, this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tipsText = (TextView) findViewById(R.id.tips_text);
    }

    public void setProgress(int progress){
        // Values are clamped to 0 to 100 before they reach the bar, so 130 becomes 100 and -5
        // becomes 0. That range matches ProgressBar's default maximum.
        if(progress > 100){
            progress = 100;
        }
        if(progress < 0){
            progress = 0;
        }
        progressBar.setProgress(progress);
    }

    public void setTipsTv(String text){
        tipsText.setText(text);
    }
}
