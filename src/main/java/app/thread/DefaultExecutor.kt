/*
 * BaseExecutor with no behavior of its own, so it can be instantiated.
 */
package app.thread

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ThreadFactory

class DefaultExecutor(
    params: PoolParams,
    mThreadFactory: ThreadFactory,
    mBlockingQueue: BlockingQueue<Runnable>,
) : BaseExecutor(params, mThreadFactory, mBlockingQueue)
