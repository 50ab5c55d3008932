/*
 * Displays one page binding option as an icon and a localized title, both recolored from the
 * view's selected state. Changing pageBinding, calling setColors or toggling selection each leads
 * to updateViews, which redraws both child views from the current fields.
 */
package com.pspdfkit.framework.ui.documentinfo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.framework.utilities.LocalizationUtils
import com.pspdfkit.framework.utilities.ViewUtils

/**
 * Simple view that shows the available document binding modes.
 */
class PageBindingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Get the currently selected binding option.
     */
    /**
     * Selects a binding option.
     */
    var pageBinding = PageBinding.LEFT_EDGE
        set(pageBinding) {
            // The field is assigned before updateViews because updateViews reads pageBinding to
            // pick the title and icon.
            field = pageBinding
            updateViews()
        }
    /**
     * These defaults apply until setColors is called; the selected state uses one color for both
     * icon and text.
     */
    private var unselectedTextColor = Color.BLACK
    private var unselectedIconColor = Color.BLACK
    private var selectedColor = Color.BLUE

    private val iconView: ImageView
    private val titleView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.pspdf__page_binding_view, this, true)
        iconView = findViewById<View>(R.id.pspdf__document_info_binding_icon) as ImageView
        titleView = findViewById<View>(R.id.pspdf__document_info_binding_title) as TextView
    }

    /**
     * Stores all three colors and redraws at once, so callers need no separate refresh.
     */
    fun setColors(unselectedTextColor: Int, unselectedIconColor: Int, selectedColor: Int) {
        this.unselectedTextColor = unselectedTextColor
        this.unselectedIconColor = unselectedIconColor
        this.selectedColor = selectedColor
        updateViews()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Redraws after the base class records the new state, because updateViews reads
        // isSelected.
        updateViews()
    }

    private fun updateViews() {
        val iconColor = if (isSelected) selectedColor else unselectedIconColor
        val textColor = if (isSelected) selectedColor else unselectedTextColor

        // Set title text.
        titleView.setTextColor(textColor)
        // Only LEFT_EDGE gets the left label and icon; every other binding value falls through to
        // the right-side resources.
        if (pageBinding === PageBinding.LEFT_EDGE) {
            titleView.text = LocalizationUtils.getString(context, R.string.pspdf__page_binding_left)
            iconView.setImageDrawable(ViewUtils.loadTintedDrawable(context, R.drawable.pspdf__document_binding_left, iconColor))
        } else {
            titleView.text = LocalizationUtils.getString(context, R.string.pspdf__page_binding_right)
            iconView.setImageDrawable(ViewUtils.loadTintedDrawable(context, R.drawable.pspdf__document_binding_right, iconColor))
        }
    }

}
