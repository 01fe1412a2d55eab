/*
 * Notified with a task id, such as AIModelNew.TASK_INIT_OCR, when setup finishes.
 */
package com.fenrorex.model.ai

interface IInitCallback {

    fun onInitCompleted(task: Int)
}
