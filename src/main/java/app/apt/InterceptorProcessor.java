/*
 * Annotation processor registered through AutoService for the Interceptor annotation named in the
 * supported-types string; process returns false, so it claims no annotations.
 */
package app.apt;

import com.google.auto.service.AutoService;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

@SupportedAnnotationTypes({"com.alibaba.android.arouter.facade.annotation.Interceptor"})
@AutoService({Processor.class})
public class InterceptorProcessor extends BaseProcessor {
    // A TreeMap iterates in ascending priority order, and a second element with the same priority
    // replaces the first.
    public Map<Integer, Element> interceptorsByPriority = new TreeMap();
    public TypeMirror iInterceptorType = null;

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        return false;
    }
}
