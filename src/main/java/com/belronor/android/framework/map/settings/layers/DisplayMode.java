/*
 * Lists the display modes and checks which of them a given layer can use.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * How the map shows a layer's data: one frame, or the frames in a loop.
 */
public enum DisplayMode {
    STATIC,
    LOOPING;

    /**
     * STATIC suits any layer, even none; LOOPING a layer that shows a loop, or a group with such
     * a layer.
     */
    public boolean isSupportedBy(LayerSettings layer) {
        if (this == STATIC) {
            return true;
        }
        // Groups are searched depth-first through any nested groups; one loop-showing descendant
        // is enough, and an empty group gives false.
        if (layer != null && layer.isComposite()) {
            for (LayerSettings child : layer.asComposite().getChildren()) {
                if (isSupportedBy(child)) {
                    return true;
                }
            }
            return false;
        }
        return layer != null && layer.isShowLoop();
    }
}
