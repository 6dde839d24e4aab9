/*
 * Drives a three-segment toggle built from an existing layout. The constructor looks up three
 * labels and three tap areas inside mainLayout, sets the label texts, and attaches listeners to
 * the tap areas. The selection is held as an index of 0, 1 or 2 in cSelected. A tap on a segment
 * that is not already selected calls changeState to repaint, then passes the tap on to that
 * segment's own listener. changeState can also be called directly to repaint without firing any
 * listener.
 */
package com.talvidex.radiobox.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.radiobox.R;

public class ButtonThreeState {
	private Context context;
	private View mainLayout;
	private TextView leftTextView;
	private TextView centerTextView;
	private TextView rightTextView;
	/**
	 * Index of the selected segment: 0 is left, 1 is center and 2 is right. The click handlers
	 * unbox it, so it must not be null.
	 */
	private Integer cSelected = 1;
	private View.OnClickListener leftClickEvent;
	private View.OnClickListener centerClickEvent;
	private View.OnClickListener rightClickEvent;

	public ButtonThreeState(Context context, View mainLayout, Integer _cSelected, View.OnClickListener _leftClickEvent, View.OnClickListener _centerClickEvent, View.OnClickListener _rightClickEvent, String leftText, String centerText, String rightText) {
		this.context = context;
		this.mainLayout = mainLayout;
		// Only the index is stored here; no colors are painted until changeState runs.
		cSelected = _cSelected;
		leftClickEvent = _leftClickEvent;
		centerClickEvent = _centerClickEvent;
		rightClickEvent = _rightClickEvent;
		
		leftTextView = (TextView) mainLayout.findViewById(R.id.buttonThreeStateLeftText);
		centerTextView = (TextView) mainLayout.findViewById(R.id.buttonThreeStateCenterText);
		rightTextView = (TextView) mainLayout.findViewById(R.id.buttonThreeStateRightText);
		
		leftTextView.setText(leftText);
		centerTextView.setText(centerText);
		rightTextView.setText(rightText);
		

		LinearLayout leftListener = (LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateLeftListener);
		leftListener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A repeated tap on the segment that is already selected does nothing. changeState
				// runs before the callback, so the callback sees the new index.
				if (cSelected != 0) {
					changeState(0);
					leftClickEvent.onClick(v);
				}
			}
		});
		LinearLayout centerListener = (LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateCenterListener);
		centerListener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cSelected != 1) {
					changeState(1);
					centerClickEvent.onClick(v);
				}
			}
		});
		LinearLayout rightListener = (LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateRightListener);
		rightListener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cSelected != 2) {
					changeState(2);
					rightClickEvent.onClick(v);
				}
			}
		});
	}
	
	/**
	 * Resets all three labels to R.color.gray and all three reference strips to R.color.preto. It
	 * then highlights only the chosen segment, with R.color.branco text on a gray strip. A state
	 * outside 0 to 2 leaves every segment unhighlighted.
	 */
	public void changeState(int state){
		cSelected = state;
		leftTextView.setTextColor(context.getResources().getColor(R.color.gray));
		centerTextView.setTextColor(context.getResources().getColor(R.color.gray));
		rightTextView.setTextColor(context.getResources().getColor(R.color.gray));
		((LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateLeftReference)).setBackgroundColor(context.getResources().getColor(R.color.preto));
		((LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateCenterReference)).setBackgroundColor(context.getResources().getColor(R.color.preto));
		((LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateRightReference)).setBackgroundColor(context.getResources().getColor(R.color.preto));
		
		//selected state
		if(state==0){
			leftTextView.setTextColor(context.getResources().getColor(R.color.branco));
			((LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateLeftReference)).setBackgroundColor(context.getResources().getColor(R.color.gray));
		}else if(state==1){
			centerTextView.setTextColor(context.getResources().getColor(R.color.branco));
			((LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateCenterReference)).setBackgroundColor(context.getResources().getColor(R.color.gray));
		}else if(state==2){
			rightTextView.setTextColor(context.getResources().getColor(R.color.branco));
			((LinearLayout) mainLayout.findViewById(R.id.buttonThreeStateRightReference)).setBackgroundColor(context.getResources().getColor(R.color.gray));
		}
	}
}
