/*
 * Wires the play options menu. bindOptionsEvents finds ten option labels in the given view,
 * attaches main's gesture listener to each for touches, and attaches a click listener that calls
 * into MainActivity. The three schedule options share one shape: each builds a
 * ScheduleHistoryObject from the current stream and opens a ScheduleDetailView for it, and they
 * differ only in the type value they set. The method keeps no state of its own; every handler
 * reads main's fields at click time.
 */
package com.talvidex.radiobox.ui;

import android.view.View;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.schedule.ScheduleDetailView;
import com.talvidex.radiobox.schedule.ScheduleHistoryObject;

public class PlayOptionsView {

	/**
	 * main is final so the anonymous listeners can read it. Stream fields such as streamId and
	 * streamName are read when a label is tapped, not when this method runs.
	 */
	public static void bindOptionsEvents(final MainActivity main, View view){
		
		TextView tComment = (TextView) view.findViewById(R.id.playOptionsMenuComment);
		TextView tRecord = (TextView) view.findViewById(R.id.playOptionsMenuRecord);
		TextView tScheduleAlarm = (TextView) view.findViewById(R.id.playOptionsMenuScheduleAlarm);
		TextView tScheduleNotify = (TextView) view.findViewById(R.id.playOptionsMenuScheduleNotification);
		TextView tScheduleRecord = (TextView) view.findViewById(R.id.playOptionsMenuScheduleRecord);
		TextView tLastPlayed = (TextView) view.findViewById(R.id.playOptionsMenuLastPlayed);
		TextView tSimilar = (TextView) view.findViewById(R.id.playOptionsMenuSimilar);
		TextView tSleepTimer = (TextView) view.findViewById(R.id.playOptionsMenuSleeptimer);
		TextView tSite = (TextView) view.findViewById(R.id.playOptionsMenuSite);
		TextView tBug = (TextView) view.findViewById(R.id.playOptionsMenuBug);
		
		
		// Exceptions here are discarded. A failure partway through stops the remaining touch
		// bindings, but the click bindings below are still attempted.
		try{
			tComment.setOnTouchListener(main.gestureListener);
			tRecord.setOnTouchListener(main.gestureListener);
			tScheduleAlarm.setOnTouchListener(main.gestureListener);
			tScheduleNotify.setOnTouchListener(main.gestureListener);
			tScheduleRecord.setOnTouchListener(main.gestureListener);
			tLastPlayed.setOnTouchListener(main.gestureListener);
			tSimilar.setOnTouchListener(main.gestureListener);
			tSleepTimer.setOnTouchListener(main.gestureListener);
			tSite.setOnTouchListener(main.gestureListener);
			tBug.setOnTouchListener(main.gestureListener);
		}catch(Exception e){
		}
		
			tComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.createCommentByStream();
				}
			});
			tRecord.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.renderRecordScreen();
				}
			});
			tScheduleAlarm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					// Alarm, notification and record scheduling set type 3, 1 and 2 respectively.
					// Each one sets _id to -1 and takes resourceId and resourceDescription from
					// the current stream.
					ScheduleHistoryObject sho = new ScheduleHistoryObject();
					sho._id = new Long(-1);
					sho.resourceId = main.streamId;
					sho.resourceDescription = main.streamName;
					sho.type = 3;
					// resourceType is STREAM only when none of the three flags is set. Otherwise
					// the first set flag wins, in the order auto, custom URL, local file. For
					// example, with streamAuto and streamCustomUrl both true the result is
					// AUTOSTREAM.
					if(!main.streamAuto && !main.streamCustomUrl && !main.streamLocalFile){
						sho.resourceType = HistoryBO.STREAM;
					}else if(main.streamAuto){
						sho.resourceType = HistoryBO.AUTOSTREAM;
					}else if(main.streamCustomUrl){
						sho.resourceType = HistoryBO.URL;
					}else if(main.streamLocalFile){
						sho.resourceType = HistoryBO.RECORD;
					}
					// The ScheduleDetailView is created for its constructor's effect and is not
					// kept.
					new ScheduleDetailView(main, sho);
					
				}
			});
			tScheduleNotify.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					ScheduleHistoryObject sho = new ScheduleHistoryObject();
					sho._id = new Long(-1);
					sho.resourceId = main.streamId;
					sho.resourceDescription = main.streamName;
					sho.type = 1;
					if(!main.streamAuto && !main.streamCustomUrl && !main.streamLocalFile){
						sho.resourceType = HistoryBO.STREAM;
					}else if(main.streamAuto){
						sho.resourceType = HistoryBO.AUTOSTREAM;
					}else if(main.streamCustomUrl){
						sho.resourceType = HistoryBO.URL;
					}else if(main.streamLocalFile){
						sho.resourceType = HistoryBO.RECORD;
					}
					new ScheduleDetailView(main, sho);
					
				}
			});
			tScheduleRecord.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ScheduleHistoryObject sho = new ScheduleHistoryObject();
					sho._id = new Long(-1);
					sho.resourceId = main.streamId;
					sho.resourceDescription = main.streamName;
					sho.type = 2;
					if(!main.streamAuto && !main.streamCustomUrl && !main.streamLocalFile){
						sho.resourceType = HistoryBO.STREAM;
					}else if(main.streamAuto){
						sho.resourceType = HistoryBO.AUTOSTREAM;
					}else if(main.streamCustomUrl){
						sho.resourceType = HistoryBO.URL;
					}else if(main.streamLocalFile){
						sho.resourceType = HistoryBO.RECORD;
					}
					new ScheduleDetailView(main, sho);
					
				}
			});
			tLastPlayed.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.renderPlaylistByStream();
				}
			});
			tSimilar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.createSimilarStreamScreen();
				}
			});
			tSleepTimer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.onClickTimerIcon();
				}
			});
			tSite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.playWebAction();
				}
			});
			tBug.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					main.renderBugScreen();
				}
			});
	}
}
