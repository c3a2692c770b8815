// Stand-in for DragSortListView: a ListView whose rows are dragged by their nsDragHandle view;
// a row let go over another row is reported to the drop listener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {
    // A row moved from one position to another.
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * Unlike the library, which lifts a floating copy of the row and shifts the other rows while
     * it moves, this stub draws nothing during a drag and only reports the start and end rows on
     * release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = pointToPosition(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onHandle(position, x, y)) {
                    dragFrom = position;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom != INVALID_POSITION) return true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragFrom != INVALID_POSITION) {
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    if (dropListener != null && position != INVALID_POSITION && position != from) {
                        dropListener.drop(from, position);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean onHandle(int position, int x, int y) {
        if (position == INVALID_POSITION) return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        int handleId = getResources().getIdentifier("nsDragHandle", "id", getContext().getPackageName());
        View handle = row == null ? null : row.findViewById(handleId);
        if (handle == null) return false;
        Rect rect = new Rect();
        handle.getHitRect(rect);
        return rect.contains(x - row.getLeft(), y - row.getTop());
    }
}
