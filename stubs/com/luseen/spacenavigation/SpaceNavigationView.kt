// Stand-in for the SpaceNavigationView library (a bottom bar): item buttons around a centre button.
package com.luseen.spacenavigation

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

/**
 * A horizontal bar: the first half of the items, the centre button, then the rest. Each button's
 * contentDescription is its item's name, or "centre" for the centre button.
 */
class SpaceNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val items = ArrayList<SpaceItem>()
    private val itemButtons = ArrayList<Button>()
    private val centreButton = Button(context)
    private var selectedIndex = -1
    private var listener: SpaceOnClickListener? = null

    init {
        orientation = HORIZONTAL
        isBaselineAligned = false
        centreButton.text = "+"
        centreButton.contentDescription = "centre"
        centreButton.setOnClickListener { listener?.onCentreButtonClick() }
    }

    /**
     * Places buttons for any item count, unlike the library, which throws unless there are two to
     * four items.
     */
    fun initWithSaveInstanceState(savedInstanceState: Bundle?) {
        placeButtons()
    }

    fun addSpaceItem(spaceItem: SpaceItem) {
        val index = items.size
        items.add(spaceItem)
        val button = Button(context)
        button.text = spaceItem.name
        button.contentDescription = spaceItem.name
        button.setCompoundDrawablesWithIntrinsicBounds(0, spaceItem.iconRes, 0, 0)
        button.setOnClickListener { onItemTapped(index) }
        itemButtons.add(button)
        placeButtons()
    }

    fun setSpaceOnClickListener(listener: SpaceOnClickListener) {
        this.listener = listener
    }

    private fun onItemTapped(index: Int) {
        val name = items[index].name
        if (index == selectedIndex) {
            listener?.onItemReselected(index, name)
        } else {
            selectedIndex = index
            itemButtons.forEachIndexed { i, button -> button.isSelected = i == index }
            listener?.onItemClick(index, name)
        }
    }

    private fun placeButtons() {
        removeAllViews()
        val half = (itemButtons.size + 1) / 2
        itemButtons.take(half).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        addView(centreButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        itemButtons.drop(half).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }
}
