/*
 * Holds an alpha mode and an alpha value and applies them to a drawable through the mode's
 * conversion. Both fields decide equality and hashing, so two styles with the same mode and value
 * compare equal.
 */
package com.belronor.android.framework.map.settings.layers;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.map.settings.AlphaMode;

import java.util.Set;

public class LayerStyle {

    AlphaMode alphaSetting;
    /**
     * Raw value that toAlpha converts. The setter accepts any int without checking its range.
     */
    int alpha;

    public LayerStyle() {
    }

    public LayerStyle(AlphaMode alphaSetting, int alpha) {
        this.alphaSetting = alphaSetting;
        this.alpha = alpha;
    }

    /**
     * Sets the alpha on the given drawable and returns that same instance. Needs alphaSetting,
     * which the no-argument constructor leaves null.
     */
    public Drawable apply(Drawable drawable, Set<String> ids) {
        drawable.setAlpha(alphaSetting.toAlpha(alpha));
        return drawable;
    }

    public AlphaMode getAlphaMode() {
        return this.alphaSetting;
    }

    /**
     * Alpha feeds hashCode, so changing it on a style already stored as a hash key leaves it under
     * the old bucket.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LayerStyle other = (LayerStyle) obj;
        // Compared by reference, not equals.
        if (alphaSetting != other.alphaSetting) {
            return false;
        }
        if (alpha != other.alpha) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null mode hashes as 0, matching equality where two null modes count as equal.
        result = prime * result + ((alphaSetting == null) ? 0 : alphaSetting.hashCode());
        result = prime * result + alpha;
        return result;
    }
}
