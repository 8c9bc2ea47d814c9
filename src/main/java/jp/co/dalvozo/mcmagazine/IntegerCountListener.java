package jp.co.dalvozo.mcmagazine;

/**
 * Same shape as IntegerListener, with a boxed and possibly null count.
 */
public interface IntegerCountListener {
    void onCount(Integer count);
}
