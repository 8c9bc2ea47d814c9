package jp.co.dalvozo.mcmagazine;

/**
 * Same shape as IntegerListener: told SearchTask's result code (0 done, -10000 cancelled), boxed
 * and possibly null.
 */
public interface IntegerCountListener {
    void onSearchFinished(Integer result);
}
