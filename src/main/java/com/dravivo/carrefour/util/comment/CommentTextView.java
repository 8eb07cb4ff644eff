/*
 * Turns a comment string and its Mention list into styled text. Each mention's range is drawn bold
 * in the primary blue, and a mention with a positive employee id also gets a clickable span that
 * starts ProfileActivity. showWithMentions prefers a mention's stored offsets. When they don't fit
 * the text, it searches for "@name" from the end of the previous mention, so repeated names map to
 * successive occurrences in list order.
 */
package com.dravivo.carrefour.util.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.profile.ProfileActivity;

import java.util.List;

/**
 * Shows a comment with its @mentions in bold colour; a mention of a known employee opens that
 * employee's profile when tapped.
 */
public class CommentTextView extends AppCompatTextView {

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets text with each mention styled. A mention's offsets are used when they fit the text;
     * otherwise its "@Name" is looked up in the text. The '@' before a name is styled with it.
     */
    public void showWithMentions(final Context context, String text, List<Mention> mentions) {
        // A null text clears the view. A null or empty mention list still shows the text, just
        // unstyled.
        if (text == null) {
            setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // A null context falls back to the view's own; ProfileLinkSpan.onClick applies the same
        // fallback.
        int color = ContextCompat.getColor(context != null ? context : getContext(), R.color.colorPrimaryBlue);
        int searchFrom = 0;

        if (mentions != null) {
            for (final Mention mention : mentions) {
                if (mention == null) {
                    continue;
                }
                int start = mention.getStart();
                int end = mention.getEnd();
                // Offsets are used only when 0 <= start < end <= length. For example, start 5 and
                // end 12 on a 10-character text fail, so the name search runs instead.
                if (start < 0 || end <= start || end > text.length()) {
                    String name = mention.getEmpName();
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    // Searching from searchFrom makes two mentions of the same name, in list
                    // order, take the first and then the second occurrence.
                    int found = text.indexOf("@" + name, searchFrom);
                    if (found < 0) {
                        continue;
                    }
                    // Skips the '@' so start/end cover the name alone, as Mention's offsets do.
                    // For "Hi @Ana" with name "Ana", found is 3, start is 4 and end is 7.
                    start = found + 1;
                    end = start + name.length();
                }
                // This is also set after offset-based mentions, so a later name search starts past
                // them.
                searchFrom = end;
                // Widens the range to take in a preceding '@'. In the example above start goes
                // from 4 to 3, so "@Ana" is styled as a whole.
                if (start > 0 && text.charAt(start - 1) == '@') {
                    start--;
                }

                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A mention without a positive id is only styled and cannot be tapped.
                if (mention.getEmpRid() > 0) {
                    spannable.setSpan(new ProfileLinkSpan(context, mention.getEmpRid(), color), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        setText(spannable);
        // Without LinkMovementMethod, taps never reach the ClickableSpans and onClick never runs.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens ProfileActivity for one employee.
     */
    private static final class ProfileLinkSpan extends ClickableSpan {
        private final Context context;
        private final int empRid;
        private final int color;

        ProfileLinkSpan(Context context, int empRid, int color) {
            this.context = context;
            this.empRid = empRid;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Context from = context != null ? context : widget.getContext();
            Intent intent = new Intent(from, ProfileActivity.class)
                    .putExtra(ProfileActivity.EXTRA_EMP_RID, empRid);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            paint.setColor(color);
            // Replaces ClickableSpan's default link colour and underline, so tappable mentions
            // look like the plain styled ones.
            paint.setUnderlineText(false);
        }
    }
}
