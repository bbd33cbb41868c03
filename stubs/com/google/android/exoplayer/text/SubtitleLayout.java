// Stand-in for ExoPlayer 1's SubtitleLayout (com.google.android.exoplayer.text): shows the current cues as bottom-centred text in the caption style.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleLayout extends TextView {
    private CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
    /** Text size as a fraction of the view height (the library's default is 0.0533). */
    private float fractionalTextSize = 0.0533f;
    private List<Cue> cues = new ArrayList<>();

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues != null ? cues : new ArrayList<Cue>();
        showCues();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.windowColor);
        setTypeface(style.typeface);
        if (style.edgeType == CaptionStyleCompat.EDGE_TYPE_NONE) {
            setShadowLayer(0, 0, 0, 0);
        } else {
            // Every edge type other than none gets a radius-2 shadow in the edge colour, offset by
            // 2,2 only for drop shadow. ExoPlayer instead draws an outline as a stroke around the
            // glyphs.
            setShadowLayer(2, style.edgeType == CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW ? 2 : 0, style.edgeType == CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW ? 2 : 0, style.edgeColor);
        }
        showCues();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        this.fractionalTextSize = fractionOfHeight;
        applyTextSize(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTextSize(h);
    }

    private void applyTextSize(int height) {
        if (height > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fractionalTextSize * height);
        }
    }

    private void showCues() {
        List<CharSequence> lines = new ArrayList<>();
        for (Cue cue : cues) {
            if (!TextUtils.isEmpty(cue.text)) {
                lines.add(cue.text);
            }
        }
        // Every non-empty cue is joined into one bottom-centred text, one cue per line, under a
        // single background span. ExoPlayer lays out each cue by its own position.
        SpannableString text = new SpannableString(TextUtils.join("\n", lines));
        text.setSpan(new BackgroundColorSpan(style.backgroundColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
