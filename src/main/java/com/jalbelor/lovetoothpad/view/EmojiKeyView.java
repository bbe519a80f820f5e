package com.jalbelor.lovetoothpad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalbelor.lovetoothpad.adapter.EmoticonsPagerAdapter;

import java.util.ArrayList;

/**
 * Emoji keyboard: a pager of emoticon grids feeding an EmojiEditText. Also holds the table of
 * SoftBank private-use chars (shown as images "emoji/u<hex>.png") and their standard UTF-16 emoji.
 */
public class EmojiKeyView extends LinearLayout {
	private static final String SB = "\ue415\ue056\ue057\ue414\ue405\ue106\ue418\ue417\ue40d\ue40a"
			+ "\ue404\ue105\ue409\ue40e\ue402\ue108\ue403\ue058\ue407\ue401\ue40f\ue40b\ue406\ue413"
			+ "\ue411\ue412\ue410\ue107";
	private static final int[] UNICODE = { 0x1F604, 0x1F60A, 0x1F603, 0x263A, 0x1F609, 0x1F60D,
			0x1F618, 0x1F61A, 0x1F633, 0x1F60C, 0x1F601, 0x1F61C, 0x1F61D, 0x1F612, 0x1F60F,
			0x1F613, 0x1F614, 0x1F61E, 0x1F616, 0x1F625, 0x1F630, 0x1F628, 0x1F623, 0x1F622,
			0x1F62D, 0x1F602, 0x1F632, 0x1F631 };
	private static final ArrayList<EmojiCharObj> CHAR_MAP = new ArrayList<EmojiCharObj>();

	static {
		for (int i = 0; i < UNICODE.length; i++) {
			EmojiCharObj obj = new EmojiCharObj();
			obj.SBUNICODE = SB.substring(i, i + 1);
			obj.UTF16 = new String(Character.toChars(UNICODE[i]));
			CHAR_MAP.add(obj);
		}
	}

	private ViewPager pager;

	public EmojiKeyView(Context context) {
		this(context, null);
	}

	public EmojiKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fills the pager; a tapped key hands its UTF-16 emoji to editText, which shows it as an image.
	 */
	public void setEditText(EmojiEditText editText) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> chars = new ArrayList<String>();
		for (EmojiCharObj obj : CHAR_MAP) {
			paths.add("emoji/u" + Integer.toHexString(obj.SBUNICODE.charAt(0)) + ".png");
			chars.add(obj.UTF16);
		}
		pager.setAdapter(new EmoticonsPagerAdapter(getContext(), paths, chars, editText));
	}

	public static ArrayList<EmojiCharObj> getCharMap() {
		return CHAR_MAP;
	}

	public static boolean isSBEmoji(char c) {
		return SB.indexOf(c) >= 0;
	}

	public static boolean isContainIosEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (EmojiCharObj obj : CHAR_MAP) {
			if (text.contains(obj.UTF16)) {
				return true;
			}
		}
		return false;
	}
}
