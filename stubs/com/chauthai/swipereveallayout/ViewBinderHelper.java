// Replacement for the swipe-reveal library's ViewBinderHelper: keeps each row's open/closed state by id across recycled views, optionally letting only one row be open.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Gives the (possibly recycled) layout the state last recorded for this id and records its changes from now on. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.stateListener = null;
        Boolean open = openStates.get(id);
        if (open != null && open) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.stateListener = opened -> {
            if (opened && openOnlyOne) {
                // Rows not bound right now are recorded closed as well.
                openStates.clear();
                for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
                    if (!entry.getKey().equals(id) && entry.getValue().isOpened()) {
                        entry.getValue().close(true);
                    }
                }
            }
            openStates.put(id, opened);
        };
    }
}
