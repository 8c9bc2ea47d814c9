/*
 * Callback that receives one boxed Integer value, which may be null.
 */
package jp.co.dalvozo.mcmagazine;

public interface IntegerListener {
    void onValue(Integer value);
}
