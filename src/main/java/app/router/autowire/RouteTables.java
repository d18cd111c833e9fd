/*
 * Static, process-wide tables: route group classes and route metadata keyed by strings, provider
 * instances keyed by class, named routes, and interceptor classes keyed by integer priority. The
 * interceptor map is a UniqueKeyTreeMap, so keys stay in ascending order and its message reports a
 * priority used twice. interceptorList holds interceptor instances. All tables are created once,
 * when the class loads, and none is synchronized here.
 */
package app.router.autowire;

import com.alibaba.android.arouter.base.UniqueKeyTreeMap;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteTables {

    public static Map<String, Class<? extends IRouteGroup>> routeGroups = new HashMap<>();
    public static Map<String, RouteMeta> routes = new HashMap<>();
    public static Map<Class, IProvider> providers = new HashMap<>();
    public static Map<String, RouteMeta> namedRoutes = new HashMap<>();
    public static Map<Integer, Class<? extends IInterceptor>> interceptors = new UniqueKeyTreeMap<>("More than one interceptors use same priority [%s]");
    public static List<IInterceptor> interceptorList = new ArrayList<>();

}
