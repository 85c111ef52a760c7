package com.ms.engage.mentions;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * Marks a mentioned user, team or hashtag in the composer text. The display mode says how much of
 * the name the text shows (the view rewrites the text to getDisplayString); a mention is selected
 * after the first backspace into it, and drawn highlighted until the next backspace deletes it.
 */
public class MentionSpan extends CharacterStyle implements UpdateAppearance {

    private final Mentionable mention;
    private final int textColor;
    private final int selectedBackgroundColor;
    private Mentionable.MentionDisplayMode displayMode = Mentionable.MentionDisplayMode.FULL;
    private boolean isSelected;

    public MentionSpan(Context context, Mentionable mention) {
        this.mention = mention;
        textColor = ContextCompat.getColor(context, R.color.mention_unselected);
        selectedBackgroundColor = ContextCompat.getColor(context, R.color.mention_other);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (isSelected) {
            tp.setColor(Color.WHITE);
            tp.bgColor = selectedBackgroundColor;
        } else {
            tp.setColor(textColor);
        }
    }

    public Mentionable getMention() {
        return mention;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Mentionable.MentionDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(Mentionable.MentionDisplayMode mode) {
        displayMode = mode;
    }

    /**
     * The text the mention shows in its current display mode.
     */
    public String getDisplayString() {
        return mention.getTextForDisplayMode(displayMode);
    }
}
