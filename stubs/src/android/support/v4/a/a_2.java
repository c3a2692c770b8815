// Stand-in for the support library's ActionBarDrawerToggle: the drawer listener whose callbacks
// DrawerLayout calls (a(int) state changed, a(View) opened, b(View) closed).
package android.support.v4.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class a_2 {
    public a_2(Activity activity, DrawerLayout drawerLayout, int drawerImage, int openText, int closeText) {
    }

    public void a(int state) { }

    public void a(View drawerView) { }

    public void b(View drawerView) { }
}
