package com.ms.engage.people;

import android.view.View;
import android.view.ViewGroup;

/** What the people tests share: finding a shown view by its class. */
final class Screens {
    private Screens() {
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }
}
