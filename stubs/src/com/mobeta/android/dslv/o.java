// Stand-in for DragSortListView's drop listener: a row moved from one position to another.
package com.mobeta.android.dslv;

public interface o {
    void a_(int from, int to);
}
