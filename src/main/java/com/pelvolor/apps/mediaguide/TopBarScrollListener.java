/*
 * Callback that receives a vertical scroll delta dy for moving top bars.
 */
package com.pelvolor.apps.mediaguide;

public interface TopBarScrollListener {
    void scrollTopBarsUpAndDown(float dy);
}
