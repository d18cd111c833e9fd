/*
 * Keeps the open pages in a list whose last element is the top. Popping an empty stack is ignored,
 * and replacing pops and then pushes, so the stack size stays the same unless the stack was empty.
 */
package cn.galvivo.evvivo_component.manger

/**
 * The stack of open Evvivo pages; only the page on top gets the app's foreground and background
 * notifications.
 */
object EvvivoManager {

    class EvvivoPage(@JvmField val name: String?)

    private val pages = ArrayList<EvvivoPage>()

    /**
     * null when no page is open.
     */
    val topPage: EvvivoPage?
        get() = pages.lastOrNull()

    fun addTopPage(page: EvvivoPage) {
        pages.add(page)
    }

    fun removeTopPage() {
        if (pages.isNotEmpty()) {
            pages.removeAt(pages.size - 1)
        }
    }

    /**
     * Puts the page in place of the top one (the tabs share one place on the stack).
     */
    fun replaceTopPage(page: EvvivoPage) {
        removeTopPage()
        pages.add(page)
    }
}
