// Stand-in for a library's executor handle.
package execution

class ExecutorHandle
