package mvp

/** Marks the presenters of the MVP screens. */
interface Presenter
