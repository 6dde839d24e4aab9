/*
 * Shows the explore screen inside the main activity's dynamic container and starts background
 * loading for it. createExploreLayout marks the screen as current and inflates the layout. When no
 * container exists, it falls back to building the main layout. Otherwise it swaps the container's
 * content, wires the search field, logs the visit and starts an ExploreRunnable thread that is
 * given this instance.
 */
package com.talvidex.radiobox.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.runnable.ExploreRunnable;

public class ExploreView {

	public MainActivity main;
	public View view;
	private static ExploreView exploreView;
	
	public ExploreView(MainActivity main) {
		this.main = main;
	}
	
	
	public void createExploreLayout() {
		main.setCurrentScreen(Screen.EXPLORE);
		main.createBasicViewDetails();
		
		view = LayoutInflater.from(main).inflate(R.layout.explore_layout, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		RelativeLayout r = (RelativeLayout)main.findViewById(R.id.horzScrollAppRelativeDynamic);
		// The container is searched first in main and then in main.app. When neither holds it,
		// createMainLayout runs and the view inflated here is never attached.
		if (r == null) {
			r = (RelativeLayout)(main.app).findViewById(R.id.horzScrollAppRelativeDynamic);
		}
		if(r==null){
			main.createMainLayout();
		}else{
			TextView menuSearch = (TextView)view.findViewById(R.id.exploreSearchEditText);
			// A tap and any text change both open the search screen with an empty query, so typed
			// text is never passed along.
			menuSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.createSearchScreen("");
				}
			});
			
		    TextWatcher mTextWatcher = new TextWatcher() {
		        public void afterTextChanged(Editable s) { }

		        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		            // any typing opens the search screen
		            main.createSearchScreen("");
		        }
		    };
		    menuSearch.addTextChangedListener(mTextWatcher);
			
			r.removeAllViews();
			r.addView(view);
			
			main.addMapToAnalytics("EXPLORE");
			ScreenHistoryBO.getInstance().add(Screen.EXPLORE, null);
			if (main.slidingMenu.isMenuShowing()) {
				main.slidingMenu.toggle();
			}
			Thread t = new Thread(new ExploreRunnable(main, this));
			t.start();
		}
	}

	
}
