/*
 * Text view that displays emoji as pictures. setText converts UTF16 emoji to SB chars with
 * EmojiKeyView's char map, then turns each SB char into an <img> tag naming the asset u<hex>.png.
 * The resulting HTML is rendered with Html.fromHtml, and imgGetter loads each named picture from
 * assets/emoji. Text that EmojiKeyView.isContainIosEmoji does not accept is passed straight to the
 * base class without HTML parsing.
 */
package com.jalbelor.lovetoothpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * <p>
 * @Description 用于显示包含UTF-16的Emoji表情的TextView
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Like the edit text, this overloads setText for String arguments only; CharSequence calls
     * bypass the emoji conversion.
     */
    public void setText(String text) {
        if (EmojiKeyView.isContainIosEmoji(text)) {
            String html = getHtml(text);
            CharSequence charSequence = Html.fromHtml(html, imgGetter, null);
            super.setText(charSequence);
        } else {
            super.setText(text);
        }
    }

    // 加载图片资源
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        // Called by Html.fromHtml once per <img> tag with its src value. It returns the asset
        // scaled to a square one line high, or null if the asset can't be opened or decoded.
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;

            try {
                InputStream is = getResources().getAssets().open("emoji/" + source);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                d = new BitmapDrawable(bmp);

                int h = getLineHeight();
                int size = h / 2 * -1;

                d.setBounds(0, 0, h, h);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return d;
        }
    };

    /**
     * Entries with an empty side are skipped, as in the edit text, so replace never uses an empty
     * target.
     */
    private String getHtml(String text) {
        ArrayList<EmojiCharObj> charMap = EmojiKeyView.getCharMap();

        for (int i = 0; i < charMap.size(); i++) {
            EmojiCharObj obj = charMap.get(i);

            if (obj.UTF16.length() == 0 || obj.SBUNICODE.length() == 0) {
                continue;
            }

            text = text.replace(obj.UTF16, obj.SBUNICODE);
        }

        int len = text == null ? 0 : text.length();

        // 文本长度随替换变化，每轮重新取长度
        for (int i = 0; i < len; len = text.length(), i++) {
            char ch = text.charAt(i);

            // replace swaps every copy of the char at once, so a repeated emoji is converted when
            // it is first seen. Scanning then continues through the characters of the inserted
            // tag.
            if (EmojiKeyView.isSBEmoji(ch)) {
                int index = text.indexOf(ch);
                String s = text.substring(index, index + 1); 
                String hexStr = Integer.toHexString(ch); 
                // For char 0xE001 this writes <img src='ue001.png' />, and imgGetter later
                // receives "ue001.png".
                text = text.replace(s, "<img src='u" + hexStr + ".png' />");
            }
        }

        return text;
    }
}
