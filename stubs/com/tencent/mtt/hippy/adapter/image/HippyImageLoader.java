// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.adapter.image;

/**
 * Base of the app's image loader that the engine is given (EngineInitParams.imageLoader). This
 * engine draws no script views, so it asks the loader for nothing.
 */
public abstract class HippyImageLoader {
}
