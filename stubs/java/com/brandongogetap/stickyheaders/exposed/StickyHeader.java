// Stand-in for the sticky-headers library's StickyHeader: marks the adapter items that stay on top of the list.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
