// Stand-in for com.special.ResideMenu's menu item: a row holding an icon (id iv_icon) and a title
// (id tv_title). Clicks are plain View clicks handled by the listener the app sets on the item.
package com.special.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setClickable(true);
        ImageView iv = new ImageView(context);
        iv.setId(R.id.iv_icon);
        iv.setImageResource(icon);
        addView(iv, new LayoutParams(pad * 2, pad * 2));
        TextView tv = new TextView(context);
        tv.setId(R.id.tv_title);
        tv.setText(title);
        tv.setPaddingRelative(pad, 0, 0, 0);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
