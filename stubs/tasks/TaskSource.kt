// Stand-in for Google Play services' task completion source (not served).
package tasks

class TaskSource {
    var isComplete = false
        private set
    var result: Any? = null
        private set

    /** Completes the task with [value]; a task completes once. */
    fun setResult(value: Any?) {
        check(!isComplete) { "Task is already complete" }
        result = value
        isComplete = true
    }
}
