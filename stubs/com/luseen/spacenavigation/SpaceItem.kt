// Stand-in for the SpaceNavigationView library's bar item: a name and an icon.
package com.luseen.spacenavigation

class SpaceItem(val name: String, val iconRes: Int)
