/*
 * Presents the held subMenu object as an Android SubMenu. Each header and icon setter is forwarded
 * to subMenu and returns this wrapper, not subMenu, so chained calls stay on the wrapper. The base
 * class w0 receives the same object through super.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuWrapper extends w0 implements SubMenu {
    /**
     * The same object handed to super; the SubMenu methods here call it directly.
     */
    public final n4 subMenu;

    public SubMenuWrapper(Context context, n4 subMenu) {
        super(context, subMenu);
        this.subMenu = subMenu;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        subMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        subMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        subMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        subMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        subMenu.setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        subMenu.clearHeader();
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        subMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        subMenu.setIcon(icon);
        return this;
    }

    /**
     * The item from subMenu is returned through the inherited method a, not directly.
     */
    @Override
    public MenuItem getItem() {
        return a(subMenu.getItem());
    }
}
