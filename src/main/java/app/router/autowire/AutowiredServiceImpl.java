/*
 * Registered as ARouter's autowired service, it injects fields into an object by running the
 * generated "$$ARouter$$Autowired" injector for the object's class and then for each superclass.
 * The walk stops at a null superclass or at any class whose name starts with "android". Injectors
 * are cached by class name in an LRU of 50 entries. Names whose lookup threw are kept in
 * failedClasses and never tried again. init must run before autowire, because it creates both
 * collections.
 */
package app.router.autowire;

import android.content.Context;
import android.util.LruCache;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.AutowiredService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/arouter/service/autowired")
public class AutowiredServiceImpl implements AutowiredService {

    public LruCache<String, ISyringe> instanceCache;
    public List<String> failedClasses;

    @Override
    public void autowire(Object instance) {
        injectHierarchy(instance, null);
    }

    public final void injectHierarchy(Object instance, Class<?> clazz) {
        if (clazz == null) {
            clazz = instance.getClass();
        }
        ISyringe injector = loadSyringe(clazz);
        if (injector != null) {
            injector.inject(instance);
        }
        clazz = clazz.getSuperclass();
        if (clazz != null && !clazz.getName().startsWith("android")) {
            injectHierarchy(instance, clazz);
        }
    }

    public final ISyringe loadSyringe(Class<?> clazz) {
        String name = clazz.getName();
        try {
            if (!failedClasses.contains(name)) {
                ISyringe injector = instanceCache.get(name);
                if (injector == null) {
                    Class<?> clazz2 = Class.forName(clazz.getName() + "$$ARouter$$Autowired");
                    injector = (ISyringe) clazz2.getConstructor().newInstance();
                }
                // This put runs on a cache hit too, which moves the entry to the most recently
                // used position.
                instanceCache.put(name, injector);
                return injector;
            }
            return null;
        } catch (Exception e) {
            // Any failure, such as no generated class or a failing constructor, is recorded so
            // later calls return null at once.
            failedClasses.add(name);
            return null;
        }
    }

    @Override
    public void init(Context context) {
        instanceCache = new LruCache<>(50);
        failedClasses = new ArrayList<>();
    }
}
