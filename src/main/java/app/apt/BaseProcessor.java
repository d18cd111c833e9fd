/*
 * Abstract processor base that adds a moduleName field, initially null.
 */
package app.apt;

import javax.annotation.processing.AbstractProcessor;

public abstract class BaseProcessor extends AbstractProcessor {
    public String moduleName = null;
}
