// Stand-in for the support library's ActionBarDrawerToggle: the drawer listener whose callbacks
// DrawerLayout calls.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImage, int openText, int closeText) {
    }

    public void onDrawerStateChanged(int state) { }

    public void onDrawerOpened(View drawerView) { }

    public void onDrawerClosed(View drawerView) { }
}
