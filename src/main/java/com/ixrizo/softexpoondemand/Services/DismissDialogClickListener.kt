/*
 * A stateless shared button handler that closes whatever dialog it is attached to, whichever
 * button index is passed.
 */
package com.ixrizo.softexpoondemand.Services

import android.content.DialogInterface

//***********************************************************************************************
object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
//***********************************************************************************************
