package com.ms.engage.mentions;

/**
 * Interface for objects which can be searched (eg fuzzy-matched) and displayed in the suggestion
 * bubble.
 */
public interface Suggestible {
    /**
     * Return the id of this object; most likely a group, channel, or user id
     */
    String getId();

    /**
     * Return the text to display in the suggestion bubble
     */
    String getPrimaryText();
}
