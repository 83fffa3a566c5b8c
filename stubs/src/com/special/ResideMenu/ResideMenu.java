// Stand-in for com.special.ResideMenu's side menu: a layer put over the activity's content that,
// when opened, shrinks the content towards one side and shows that side's list of items on the
// menu background. Written from MainActivity's calls only.
package com.special.ResideMenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final ScrollView[] menus = new ScrollView[2];
    private final LinearLayout[] lists = new LinearLayout[2];
    private View content;
    private float scale = 0.5f;
    private int openSide = -1;

    public ResideMenu(Activity activity) {
        super(activity);
        for (int side = 0; side < 2; side++) {
            lists[side] = new LinearLayout(activity);
            lists[side].setOrientation(LinearLayout.VERTICAL);
            menus[side] = new ScrollView(activity);
            menus[side].addView(lists[side]);
            menus[side].setVisibility(GONE);
            addView(menus[side], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | (side == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT)));
        }
    }

    /** The menu background, drawn behind the content and the item lists. */
    public void setBackground(int res) {
        setBackgroundResource(res);
    }

    /** Moves the activity's content (the decor view's child) into this layer, which takes its place. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Size of the content while the menu is open (1 = unchanged). */
    public void setScaleValue(float scaleValue) {
        scale = scaleValue;
    }

    /** This stand-in opens only through openMenu (no swipe gestures), so there is nothing to disable. */
    public void setSwipeDirectionDisable(int direction) {
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        lists[direction].addView(item);
    }

    public void openMenu(int direction) {
        if (openSide != -1) closeMenu();
        openSide = direction;
        menus[direction].setVisibility(VISIBLE);
        menus[direction].bringToFront();
        // Pivot outside the content so that scaling also slides it away from the opened side.
        content.setPivotX(direction == DIRECTION_LEFT ? getWidth() * 1.5f : getWidth() * -0.5f);
        content.setPivotY(getHeight() * 0.5f);
        // The scale is applied at once here, while the library animates it.
        content.setScaleX(scale);
        content.setScaleY(scale);
    }

    public void closeMenu() {
        if (openSide == -1) return;
        menus[openSide].setVisibility(GONE);
        openSide = -1;
        content.setScaleX(1f);
        content.setScaleY(1f);
        content.bringToFront();
    }

    public boolean isOpened() {
        return openSide != -1;
    }

    /** While open, a tap anywhere but on the open item list closes the menu. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (openSide == -1) return super.dispatchTouchEvent(ev);
        View menu = menus[openSide];
        float x = ev.getX(), y = ev.getY();
        if (x >= menu.getLeft() && x < menu.getRight() && y >= menu.getTop() && y < menu.getBottom())
            return super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) closeMenu();
        return true;
    }
}
