/*
 * Edit text that shows emoji as inline pictures while keeping UTF-16 text available to callers.
 * Text entering through setText or keyClickedIndex is first rewritten from each entry's UTF16 form
 * to its SBUNICODE form using EmojiKeyView's char map. Each resulting SB char then gets an
 * ImageSpan loaded from assets/emoji/u<hex>.png. getEmojiText runs the same map in the other
 * direction, so text read back is UTF-16 again. Both directions skip entries with an empty side,
 * because String.replace with an empty target would insert the replacement between every
 * character.
 */
package com.jalbelor.lovetoothpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalbelor.lovetoothpad.adapter.EmoticonsGridAdapter;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * EmojiEditText
 * <p>
 * @Description 用于输入包含UTF-16的Emoji表情的EditText
 */
public class EmojiEditText extends EditText implements EmoticonsGridAdapter.KeyClickListener {

    private boolean isEmojiSet = false;

    public EmojiEditText(Context context) {
        super(context);

        initControls();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initControls();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initControls();
    }

    private void initControls() {

    }

    public void keyClickedIndex(final String index) {
        // getSelectionStart is -1 when there is no cursor, so it is clamped to 0 and the key goes
        // at the start.
        int cursorPosition = getSelectionStart(); 
        cursorPosition = Math.max(0, cursorPosition);

        // Keys accepted by EmojiKeyView.isContainIosEmoji go through addEmoji so they appear as
        // pictures; others go in as plain text.
        if (EmojiKeyView.isContainIosEmoji(index)) {
            SpannableString spannable = addEmoji(index);
            getText().insert(cursorPosition, spannable);
        } else {
            getText().insert(cursorPosition, index);
        }
    }

    /**
     * This overloads rather than overrides TextView.setText(CharSequence), so only calls whose
     * argument is typed String reach this conversion.
     */
    public void setText(String text) {
        isEmojiSet = true;

        if (EmojiKeyView.isContainIosEmoji(text)) {
            SpannableString emojiStr = addEmoji(text);
            super.setText(emojiStr);
        } else {
            super.setText(text);
        }
    }

    /**
     * The result comes from the displayed text, with every SBUNICODE string replaced by its UTF16
     * form, in char-map order, undoing addEmoji's first step.
     */
    public String getEmojiText() {
        String text = getText().toString();
        ArrayList<EmojiCharObj> charMap = EmojiKeyView.getCharMap();

        // 替换
        for (int i = 0; i < charMap.size(); i++) {
            EmojiCharObj obj = charMap.get(i);

            if (obj.UTF16.length() == 0 || obj.SBUNICODE.length() == 0) {
                continue;
            }

            text = text.replace(obj.SBUNICODE, obj.UTF16);
        }

        return text;
    }

    /**
     * 加入表情
     */
    private SpannableString addEmoji(String text) { 
        ArrayList<EmojiCharObj> charMap = EmojiKeyView.getCharMap();

        // 先将UTF16表情替换为SB编码
        for (int i = 0; i < charMap.size(); i++) {
            EmojiCharObj obj = charMap.get(i);

            if (obj.UTF16.length() == 0 || obj.SBUNICODE.length() == 0) {
                continue;
            }

            text = text.replace(obj.UTF16, obj.SBUNICODE);
        }

        SpannableString spannable = new SpannableString(text);
        int len = text == null ? 0 : text.length();

        // Each SB char gets its own one-char span over the same text, so the underlying characters
        // stay in the editable text.
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            if (EmojiKeyView.isSBEmoji(ch)) {
                final int index = i; 
                String s = text.substring(index, index + 1); 
                // The asset name is the char code in lower-case hex without leading zeros, e.g.
                // char 0xE001 gives "ue001.png".
                String hexStr = Integer.toHexString(ch); 
                ImageSpan is = new ImageSpan(getDrawable("u" + hexStr + ".png"));
                spannable.setSpan(is, index, index + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /**
     * 获取资源对象
     */
    private Drawable getDrawable(final String source) {
        Drawable d = null;

        try {
            InputStream is = getResources().getAssets().open("emoji/" + source);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            d = new BitmapDrawable(bmp);

            // The picture is scaled to a square one line high, e.g. a line height of 40 px gives a
            // 40x40 picture.
            int h = getLineHeight();
            int size = h / 2 * -1;
            d.setBounds(0, 0, h, h);

            setMovementMethod(LinkMovementMethod.getInstance()); 
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

}
