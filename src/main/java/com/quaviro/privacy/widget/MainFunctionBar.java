/*
 * A two-slot bar inflated from a layout, holding a left and a right MainFunctionItemView whose
 * types are set together and which are refreshed together.
 */
package com.quaviro.privacy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quaviro.privacy.R;

public class MainFunctionBar extends LinearLayout {
    MainFunctionItemView leftItem;
    MainFunctionItemView rightItem;

    public MainFunctionBar(Context context){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_main_card_function_bar, this);
        leftItem = (MainFunctionItemView) findViewById(R.id.imv_left_function);
        rightItem = (MainFunctionItemView) findViewById(R.id.imv_right_function);
    }

    /**
     * A negative type hides its slot with INVISIBLE, so the slot keeps its space and the other
     * slot does not shift. Both items are refreshed either way, and this is returned for chaining.
     */
    public MainFunctionBar setTypes(int leftType, int rightType){
        if(leftType >= 0){
            leftItem.setVisibility(VISIBLE);
            leftItem.setType(leftType);
        }else{
            leftItem.setVisibility(INVISIBLE);
        }
        if(rightType >= 0){
            rightItem.setVisibility(VISIBLE);
            rightItem.setType(rightType);
        }else{
            rightItem.setVisibility(INVISIBLE);
        }
        leftItem.refresh();
        rightItem.refresh();
        return this;
    }

    public void refresh(){
        leftItem.refresh();
        rightItem.refresh();
    }
}
