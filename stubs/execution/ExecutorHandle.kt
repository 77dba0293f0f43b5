// Stand-in for a library's executor handle.
package execution

import java.util.concurrent.Executor

class ExecutorHandle(val executor: Executor)
