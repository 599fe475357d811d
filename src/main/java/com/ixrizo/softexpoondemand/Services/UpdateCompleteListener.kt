/*
 * A single shared completion callback for the coordinate update made when sharing is turned on,
 * and onComplete reads only the task's success flag.
 */
package com.ixrizo.softexpoondemand.Services

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

//***********************************************************************************************
object UpdateCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        task.isSuccessful
    }
}
//***********************************************************************************************
