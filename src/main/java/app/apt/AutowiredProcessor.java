/*
 * Annotation processor registered through AutoService for the Autowired annotation named in the
 * supported-types string. It holds ClassRef constants for ARouter and android.util.Log and a map
 * from each class element to its annotated elements.
 */
package app.apt;

import com.google.auto.service.AutoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

import app.codegen.ClassRef;

@SupportedAnnotationTypes({"com.alibaba.android.arouter.facade.annotation.Autowired"})
@AutoService({Processor.class})
public class AutowiredProcessor extends BaseProcessor {
    public static final ClassRef aRouterClassName = ClassRef.of("com.alibaba.android.arouter.launcher", "ARouter");
    public static final ClassRef logClassName = ClassRef.of("android.util", "Log");
    public Map<TypeElement, List<Element>> autowiredFieldsByClass = new HashMap();

    // Returning false claims no annotations, so other processors still receive them.
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        return false;
    }
}
