/*
 * Pairs a presence label with its icon: the busy icon only for exactly "Busy", online otherwise.
 */
package com.ms.engage.Cache;

import com.ms.engage.R;

public class Presence {

    public int presenceImage;
    public boolean checked;
    public String presenceText;
    public Presence(String text){
        presenceText =text;
        presenceImage = presenceText.equals("Busy")?R.drawable.dnd_icon:R.drawable.online_icon;
    }
}
