// Stand-in for the sticky-headers library's StickyHeaderHandler: gives the layout manager the adapter's items.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
