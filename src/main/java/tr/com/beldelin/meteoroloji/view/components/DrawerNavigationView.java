/*
 * Abstract NavigationView base with no state of its own; each subclass decides how it attaches to
 * a DrawerLayout by implementing setupWithDrawer.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class DrawerNavigationView extends NavigationView {

    public DrawerNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setupWithDrawer(DrawerLayout drawerLayout);
}
