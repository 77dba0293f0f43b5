// Stand-ins for a library's request pipeline and its builder.
package pipeline

import execution.ExecutorHandle
import support.RequestCallback

/** A step of a pipeline. */
class Stage

class Pipeline(
    val first: ExecutorHandle,
    val second: ExecutorHandle,
    val third: ExecutorHandle,
    val fourth: ExecutorHandle,
    val firstStage: Stage,
    val secondStage: Stage,
    val callback: RequestCallback
)

/** The parts a pipeline is built from. */
class PipelineBuilder(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val firstStage: Any?,
    val secondStage: Any?,
    val callback: Any?
)
