package com.example.netvmeet.emoj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji tokens such as "[smile]" in message text into images: a token is drawn with the
 * drawable resource of the same name; tokens without one stay text. Unicode emoji need no
 * conversion. EMOJIS lists what the chat input's emoji panel offers.
 */
public class EmojiHelper {

	public static final String[] EMOJIS = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
			"\uD83D\uDE09", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31",
			"\uD83D\uDE34", "\uD83D\uDE44", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F",
			"\uD83D\uDCAA", "\u2764\uFE0F", "\uD83C\uDF39", "\uD83C\uDF89", "\u2615", "\uD83C\uDF7A", "\u2705",
			"\u274C" };

	private static final Pattern TOKEN = Pattern.compile("\\[([A-Za-z0-9_]+)\\]");
	private static EmojiHelper instance;

	private EmojiHelper() {
	}

	public static synchronized EmojiHelper getInstance(Context context) {
		if (instance == null)
			instance = new EmojiHelper();
		return instance;
	}

	/**
	 * text with its tokens as images (an empty string for null). textSize 0 draws them 20 dp high;
	 * any other value draws them twice as big, for full-screen text.
	 */
	public SpannableString toSpannable(Context context, String text, int textSize) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (text == null)
			return span;
		int size = (int) (20 * context.getResources().getDisplayMetrics().density * (textSize == 0 ? 1 : 2));
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			int resId = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			if (resId == 0)
				continue;
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
