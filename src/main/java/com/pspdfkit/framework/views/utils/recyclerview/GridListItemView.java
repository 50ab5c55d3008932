/*
 * Builds one cell of a grid list from the pspdf__grid_list_item layout: a label, an icon and a
 * view behind the icon. The constructor inflates the layout and keeps its three views, and the
 * setters restyle them afterwards. Disabling the view also dims its icon.
 */
package com.pspdfkit.framework.views.utils.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

public class GridListItemView extends FrameLayout {
    private View iconBackgroundView;
    private ImageView iconView;
    private TextView labelView;

    public GridListItemView(Context context) {
        super(context);
        // With attachToRoot true the inflated children are added to this view and the call returns
        // this view, so the lookups below search the item itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__grid_list_item, this, true);
        this.labelView = (TextView) view.findViewById(R.id.pspdf__label);
        this.iconView = (ImageView) view.findViewById(R.id.pspdf__icon);
        this.iconBackgroundView = view.findViewById(R.id.pspdf_icon_background);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; weight 1 makes items in a LinearLayout split
        // the free space equally, so three items take a third each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.weight = 1.0f;
        setLayoutParams(layoutParams);
    }

    public void setLabel(String text) {
        this.labelView.setText(text);
    }

    public void setIcon(Drawable icon) {
        this.iconView.setImageDrawable(icon);
    }

    public void setIconPadding(int padding) {
        this.iconView.setPadding(padding, padding, padding, padding);
    }

    public void setIconBackground(Drawable background) {
        this.iconBackgroundView.setBackground(background);
    }

    public void setLabelTextColor(int color) {
        this.labelView.setTextColor(color);
    }

    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 255 draws the icon fully opaque and 128 about half transparent, so a disabled item looks
        // dimmed.
        this.iconView.getDrawable().setAlpha(enabled ? 255 : 128);
    }
}
