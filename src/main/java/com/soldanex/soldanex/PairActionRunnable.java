/*
 * Runnable that, when run, passes its two strings to putCache on the static SoldanexActivity
 * instance.
 */
package com.soldanex.soldanex;

final class PairActionRunnable implements Runnable {
    final String first;
    final String second;

    PairActionRunnable(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        SoldanexActivity.instance.putCache(first, second);
    }
}
