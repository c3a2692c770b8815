package com.soldanex.soldanex;

/**
 * Runs when fetchCategories' fetch ends and hands its result to the activity.
 */
class CategoriesCallback implements Runnable {
    final SoldanexActivity activity;

    CategoriesCallback(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onCategoriesFetched(activity.fetcher.result);
    }
}
