// Stand-in for the support library's DrawerLayout: a FrameLayout whose first child is the content
// and whose second child is the drawer, shown only while the drawer is open.
package android.support.v4.widget;

import android.content.Context;
import android.support.v4.a.a_2;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private a_2 listener;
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

    public void setDrawerListener(a_2 listener) {
        this.listener = listener;
    }

    // Whether the drawer at this gravity is open.
    public boolean f(int gravity) {
        return open;
    }

    public void openDrawer(int gravity) {
        if (open) return;
        if (listener != null) listener.a(1);
        open = true;
        drawer().setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.a(drawer());
            listener.a(0);
        }
    }

    public void closeDrawer(int gravity) {
        if (!open) return;
        open = false;
        drawer().setVisibility(View.GONE);
        if (listener != null) {
            listener.b(drawer());
            listener.a(0);
        }
    }
}
