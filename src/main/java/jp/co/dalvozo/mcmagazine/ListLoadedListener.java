/*
 * Callback told that a list has loaded, handed over as a raw ArrayList.
 */
package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;

public interface ListLoadedListener {
    void onListLoaded(ArrayList list);
}
