// Stand-in for the support library's v7 ActionBarDrawerToggle: the toolbar's
// navigation button (a plain white dot as its icon) and the home menu item open and close the
// DrawerLayout's drawer child.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
               int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDrawerContentDescRes;
        this.closeDescription = closeDrawerContentDescRes;
    }

    /** The toolbar's navigation button shows the drawer icon and toggles the drawer. */
    public void syncState() {
        if (toolbar == null) {
            return;
        }
        // The toggle's own icon replaces the up arrow that home-as-up put there.
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        int size = Math.round(24 * toolbar.getResources().getDisplayMetrics().density);
        icon.setIntrinsicWidth(size);
        icon.setIntrinsicHeight(size);
        icon.getPaint().setColor(Color.WHITE);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        updateDescription();
    }

    /** Handles the home item. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    /** Nothing to redo. */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateDescription();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateDescription();
    }

    private void toggle() {
        View drawer = findDrawer();
        if (drawer == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(drawer);
        }
    }

    private void updateDescription() {
        View drawer = findDrawer();
        if (toolbar != null && drawer != null) {
            toolbar.setNavigationContentDescription(
                    drawerLayout.isDrawerOpen(drawer) ? closeDescription : openDescription);
        }
    }

    /** The child laid out at the start or end edge, or else the last child. */
    private View findDrawer() {
        if (drawerLayout == null || drawerLayout.getChildCount() == 0) {
            return null;
        }
        for (int index = 0; index < drawerLayout.getChildCount(); index++) {
            View child = drawerLayout.getChildAt(index);
            if (child.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
                int horizontal = Gravity.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection())
                        & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                        && (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT)) {
                    return child;
                }
            }
        }
        return drawerLayout.getChildAt(drawerLayout.getChildCount() - 1);
    }
}
