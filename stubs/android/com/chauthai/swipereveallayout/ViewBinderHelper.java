// Stand-in for the SwipeRevealLayout library's ViewBinderHelper, which no registry serves: keeps
// each row's open state by key, so a recycled layout shows the state of the item bound to it.
package com.chauthai.swipereveallayout;

import java.util.HashSet;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openKeys = new HashSet<>();

    public void bind(SwipeRevealLayout layout, String key) {
        layout.stateListener = null;
        if (openKeys.contains(key)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.stateListener = opened -> {
            if (opened) {
                openKeys.add(key);
            } else {
                openKeys.remove(key);
            }
        };
    }
}
