package jp.co.dalvozo.mcmagazine;

/**
 * Each event carries a single string: an error, an item or a completion.
 */
interface StatusListener {
    public void onError(String error);

    public void onItem(String item);

    public void onDone(String completed);
}
