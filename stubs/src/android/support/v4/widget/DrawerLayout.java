// Stand-in for the support library's DrawerLayout: a FrameLayout whose first child is the content
// and whose second child is the drawer, shown only while the drawer is open.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    // The callbacks that ActionBarDrawerToggle takes.
    public interface DrawerListener {
        void onDrawerStateChanged(int state);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;
    private boolean open;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(View.GONE);
    }

    private View drawer() {
        return getChildAt(1);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    // Whether the drawer at this gravity is open.
    public boolean isDrawerOpen(int gravity) {
        return open;
    }

    public void openDrawer(int gravity) {
        if (open) return;
        if (listener != null) listener.onDrawerStateChanged(STATE_DRAGGING);
        open = true;
        drawer().setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onDrawerOpened(drawer());
            listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawer(int gravity) {
        if (!open) return;
        open = false;
        drawer().setVisibility(View.GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawer());
            listener.onDrawerStateChanged(STATE_IDLE);
        }
    }
}
