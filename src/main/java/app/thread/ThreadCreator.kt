package app.thread

/**
 * 多线程工具类
 */
object ThreadCreator {

    /**
     * @param start    是否准备后立即启动线程, 默认是
     * @param daemon   设置是否为守护线程, 默认否
     * @param loader   设置线程的类加载器，默认不设
     * @param name     设置线程的名称，默认不设
     * @param priority 设置线程的优先权，默认不设
     */
    @JvmStatic
    fun createThread(
        start: Boolean = true,
        daemon: Boolean = false,
        loader: ClassLoader? = null,
        name: String? = null,
        priority: Int = -1,
        block: () -> Unit
    ): Thread {
        val thread = object : Thread() {
            override fun run() {
                block()
            }
        }
        if (daemon) thread.isDaemon = true
        // Any priority of zero or below, including the default -1, leaves the inherited priority
        // unchanged.
        if (priority > 0) thread.priority = priority
        name?.let { thread.name = it }
        loader?.let { thread.contextClassLoader = it }
        // Daemon status is set before start because Thread.setDaemon throws once the thread is
        // running.
        if (start) thread.start()
        return thread
    }
}
