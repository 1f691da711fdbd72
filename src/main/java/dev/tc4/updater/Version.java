package dev.tc4.updater;

import java.util.List;

/**
 * A dotted mod version split into its numeric segments, e.g. 4.2.3 as [4, 2, 3].
 */
public record Version(List<Integer> parts) {
    /**
     * Three segments make a stable release (4.2.3); any other count, such as the four of 4.2.3.1,
     * a testing release.
     */
    public boolean stable() {
        return parts.size() == 3;
    }
}
