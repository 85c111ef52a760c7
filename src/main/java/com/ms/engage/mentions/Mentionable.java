package com.ms.engage.mentions;

/**
 * Interface implemented by objects which can be mentioned with an '@...' in the UI.
 * When displaying mentions in the message input field, two modes of display are used -
 * a compact nickname display (where only first names are displayed without domain or space) and
 * a full name display (where first+last name and domain are displayed).
 *
 */
public interface Mentionable extends Suggestible {

    /**
     * Whether or not to delete nickname word by word or in full
     */
    enum MentionDeleteStyle {

        /**
         * Deletes the whole mention at once.
         */
        FULL_DELETE,

        /**
         * Deletes the displayed name one word at a time.
         */
        PARTIAL_NAME_DELETE
    }

    /**
     * Enum representing rich text display modes
     */
    enum MentionDisplayMode {
        // First and last name and domain
        FULL,
        // First name
        PARTIAL,
        // No display (plaintext)
        NONE
    }

    /**
     * Return the text representing this item in the message input composer
     */
    String getTextForDisplayMode(MentionDisplayMode displayMode);

    /**
     * Whether or not to delete nickname word by word or in full
     */
    MentionDeleteStyle getDeleteStyle();
}
