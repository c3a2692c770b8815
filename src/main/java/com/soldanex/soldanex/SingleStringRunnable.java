/*
 * Runnable that hands its stored text to httpError on the static SoldanexActivity instance.
 */
package com.soldanex.soldanex;

final class SingleStringRunnable implements Runnable {
    final String text;

    SingleStringRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        SoldanexActivity.instance.httpError(text);
    }
}
