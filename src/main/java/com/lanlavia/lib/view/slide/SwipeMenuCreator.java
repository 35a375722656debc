/*
 * Callback interface whose single create method is handed a SwipeMenu to build.
 */
package com.lanlavia.lib.view.slide;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
