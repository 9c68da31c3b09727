// Stand-in for the offerwall SDK's StyleOptions: the optional behaviours that the game switched on.
// The game switches none here.
package com.igaworks.adpopcorn.style;

import java.util.HashSet;
import java.util.Set;

public class StyleOptions {
    private static final StyleOptions instance = new StyleOptions();
    private final Set<String> enabled = new HashSet<>();

    public static StyleOptions getInstance() {
        return instance;
    }

    public boolean isEnabled(String option) {
        return enabled.contains(option);
    }
}
