// Stand-in for Fresco's GenericDraweeHierarchy: holds the placeholder a SimpleDraweeView shows
// while (or instead of) loading.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {

    private int placeholderResId;

    public void setPlaceholderImage(int resId) {
        placeholderResId = resId;
    }

    /** The placeholder resource, 0 when none was set. */
    public int getPlaceholderImage() {
        return placeholderResId;
    }
}
