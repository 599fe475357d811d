// Stand-in for the SpaceNavigationView library's tap listener.
package com.luseen.spacenavigation

interface SpaceOnClickListener {
    fun onCentreButtonClick()

    fun onItemClick(itemIndex: Int, itemName: String)

    fun onItemReselected(itemIndex: Int, itemName: String)
}
