// Stand-in for ChatVoicePlayer's VoicePlayerView: shows the audio URL in a text line; plays nothing (stubs/, not the real library).
package me.jagar.chatvoiceplayerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VoicePlayerView extends LinearLayout {

    private final TextView audioText;

    public VoicePlayerView(Context context) {
        this(context, null);
    }

    public VoicePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioText = new TextView(context);
        addView(audioText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAudio(String audioPath) {
        audioText.setText(audioPath);
    }

    public void onStop() {
        // Nothing plays in this stand-in, so there is nothing to stop.
    }
}
