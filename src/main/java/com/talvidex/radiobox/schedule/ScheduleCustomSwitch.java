package com.talvidex.radiobox.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.Switch;

/**
 * Two-state on/off switch used by the schedule detail dialog (weekly flag and the seven days).
 * It is drawn as a pill: green with the thumb on the right and "ON" when checked, grey with the
 * thumb on the left and "OFF" when not. A tap toggles it.
 *
 * Usable from XML. The optional android:checked, android:textOn and android:textOff attributes
 * are read; any android:text is ignored.
 */
public class ScheduleCustomSwitch extends View implements Checkable {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private static final int COLOR_ON = 0xFF2E7D32;
	private static final int COLOR_OFF = 0xFFB0B0B0;
	private static final int COLOR_THUMB = 0xFFFFFFFF;
	private static final int COLOR_TEXT_ON = 0xFFFFFFFF;
	private static final int COLOR_TEXT_OFF = 0xFF404040;

	/** Size used when the layout gives wrap_content. */
	private static final int DEFAULT_WIDTH_DP = 60;
	private static final int DEFAULT_HEIGHT_DP = 28;

	/**
	 * Called after the state changed, whether by a tap or by setChecked.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(ScheduleCustomSwitch view, boolean isChecked);
	}

	private boolean checked;
	private boolean broadcasting;
	private String textOn = "ON";
	private String textOff = "OFF";
	private OnCheckedChangeListener onCheckedChangeListener;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public ScheduleCustomSwitch(Context context) {
		this(context, null);
	}

	public ScheduleCustomSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleCustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		thumbPaint.setColor(COLOR_THUMB);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);

		if (attrs != null) {
			checked = attrs.getAttributeBooleanValue(ANDROID_NS, "checked", false);
			textOn = readText(context, attrs, "textOn", textOn);
			textOff = readText(context, attrs, "textOff", textOff);
		}

		setClickable(true);
		setFocusable(true);
		updateContentDescription();
	}

	/**
	 * Reads a literal or @string value of an android: attribute; the default when absent.
	 */
	private static String readText(Context context, AttributeSet attrs, String name, String defaultValue) {
		int resId = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
		if (resId != 0) {
			try {
				return context.getResources().getString(resId);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		String value = attrs.getAttributeValue(ANDROID_NS, name);
		return value != null ? value : defaultValue;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		updateContentDescription();
		refreshDrawableState();
		invalidate();

		// A listener that calls setChecked again does not recurse.
		if (broadcasting) {
			return;
		}
		broadcasting = true;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, this.checked);
		}
		broadcasting = false;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	public String getTextOn() {
		return textOn;
	}

	public String getTextOff() {
		return textOff;
	}

	/**
	 * The text currently drawn on the switch: getTextOn() when checked, getTextOff() otherwise.
	 */
	public String getStateText() {
		return checked ? textOn : textOff;
	}

	/**
	 * The state changes before any OnClickListener runs, so a click listener sees the new value.
	 */
	@Override
	public boolean performClick() {
		toggle();
		boolean handled = super.performClick();
		if (!handled) {
			playSoundEffect(android.view.SoundEffectConstants.CLICK);
		}
		return handled;
	}

	private void updateContentDescription() {
		setContentDescription(getStateText());
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int desiredWidth = (int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = (int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		if (right <= left || bottom <= top) {
			return;
		}

		float height = bottom - top;
		float radius = height / 2f;
		track.set(left, top, right, bottom);
		trackPaint.setColor(checked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, trackPaint);

		float inset = Math.max(2f, height * 0.1f);
		float thumbRadius = radius - inset;
		float thumbCx = checked ? right - radius : left + radius;
		canvas.drawCircle(thumbCx, top + radius, thumbRadius, thumbPaint);

		// The label sits in the part of the track the thumb does not cover.
		String text = getStateText();
		float textLeft = checked ? left : left + height;
		float textRight = checked ? right - height : right;
		textPaint.setColor(checked ? COLOR_TEXT_ON : COLOR_TEXT_OFF);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = top + radius - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, (textLeft + textRight) / 2f, baseline, textPaint);
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		return Switch.class.getName();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setChecked(checked);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setCheckable(true);
		info.setChecked(checked);
	}
}
