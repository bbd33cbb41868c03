package com.belronor.android.framework.map.settings.e;

/**
 * How the map shows a layer's data: one frame, or the frames in a loop.
 */
public enum DisplayMode {
    STATIC,
    LOOPING;

    /**
     * STATIC suits any layer, even none; LOOPING only a layer that shows a loop.
     */
    public boolean isSupportedBy(LayerSettings layer) {
        return this == STATIC || (layer != null && layer.isShowLoop());
    }
}
