/*
 * Collects this application's API definitions while Spring initializes beans, then hands them to a
 * RegisterServer. Construction registers the app itself and seeds the list with API definitions
 * from CoreProperties. After each bean initializes, when registration is enabled, the processor
 * unwraps AOP proxies and reads @Permission methods of @Controller/@RestController classes into
 * definitions. URLs combine every class-level prefix with every method path, and path variables
 * become "*". The shared list is sent by publishApis, which ApplicationRunnerImpl calls after
 * startup.
 */
package com.dortavex.base.core.register;

import com.dortavex.base.common.entity.register.ApiDefinition;
import com.dortavex.base.common.entity.register.AppDefinition;
import com.dortavex.base.core.annotation.Permission;
import com.dortavex.base.core.properties.CoreProperties;
import com.dortavex.base.core.util.AopTargetUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 在bean生命周期的初始化后阶段扫描添加了@Permission的controller资源保存到注册中心
 */
public class RegisterProcessor implements BeanPostProcessor {

    private RegisterServer registerServer;

    private CoreProperties coreProperties;

    /**
     * Shared accumulator for configured and scanned definitions; this same list object is passed
     * to registerApi.
     */
    private List<ApiDefinition> apis = new ArrayList<>();

    public RegisterProcessor(RegisterServer registerServer, CoreProperties coreProperties) {
        this.registerServer = registerServer;
        this.coreProperties = coreProperties;
        // init runs inside the constructor, so the app is registered as soon as this processor
        // exists, before any bean is scanned.
        init();
    }

    private void init() {
        // 注册该app
        registerServer.registerApp(appConfig());
        // 收集自定义接口定义
        List<ApiDefinition> apiDefinitions = coreProperties.getApiDefinitions();
        if (apiDefinitions != null) {
            for (ApiDefinition apiDefinition: apiDefinitions) {
                // setApi with a null Permission changes nothing, so configured definitions keep
                // the rule and time filter they were given.
                setApi(apiDefinition, null);
            }
            // Configured definitions are added even when registerEnable is false, since that flag
            // only gates controller scanning.
            apis.addAll(apiDefinitions);
        }
    }

    // 发布添加了@Permission注解的接口信息到注册中心
    public void publishApis() {
        // 注册中心数据接口
        registerServer.registerApi(coreProperties.getAppName(), apis);
        // 通知配置更新订阅
        registerServer.UpdateNotification(coreProperties.getAppName());
    }

    // app 配置
    private AppDefinition appConfig() {
        AppDefinition app = new AppDefinition();
        app.setName(coreProperties.getAppName());
        app.setSwaggerPath(coreProperties.getSwaggerPath());
        app.setPrefix(coreProperties.getAppPrefix());
        app.setPrefixLevel(coreProperties.getAppPrefixLevel());
        app.setType(coreProperties.getAppType());
        return app;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    /**
     * 后置增强 扫描注解采集接口数据
     * @param bean 控制器对象（代理对象）
     * @param beanName bean名称
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Every path returns the original bean, so this processor only observes beans and never
        // replaces them.
        if (coreProperties.getRegisterEnable()) {
            // Scanning the proxy class would see the proxy's own declared methods instead of the
            // controller's annotated ones, so the target is used, falling back to the bean when no
            // target is found.
            Object aopTarget = AopTargetUtils.getTarget(bean);
            if (aopTarget == null) {
                aopTarget = bean;
            }
            Class<?> clazz = aopTarget.getClass();
            if (!isController(clazz)) return bean;
            List<ApiDefinition> apiResources = doScan(clazz);
            if (apiResources != null) {
                apis.addAll(apiResources);
            }
        }
        return bean;
    }

    // 判断是否为controller
    private boolean isController(Class<?> clazz) {
        // Only annotations present on the class itself are checked, so a class marked only through
        // a meta-annotation is not treated as a controller.
        Annotation[] annotations = clazz.getAnnotations();
        for (Annotation annotation: annotations) {
            if (RestController.class.equals(annotation.annotationType()) ||
                    Controller.class.equals(annotation.annotationType())) {
                return true;
            }
        }
        return false;
    }

    private List<ApiDefinition> doScan(Class<?> clazz) {
        // 前缀
        String[] prefix = null;
        RequestMapping controller = clazz.getAnnotation(RequestMapping.class);
        if (controller != null) {
            // value is preferred; path is used only when value is empty.
            prefix = controller.value().length > 0 ? controller.value() : controller.path();
        }
        ArrayList<ApiDefinition> apiResources = new ArrayList<>();
        // Only methods declared directly on this class are scanned; inherited handler methods are
        // skipped.
        Method[] declaredMethods = clazz.getDeclaredMethods();
        if (declaredMethods != null && declaredMethods.length > 0) {
            for (Method declaredMethod: declaredMethods) {
                Permission permission = declaredMethod.getAnnotation(Permission.class);
                if (permission != null) {
                    GetMapping getMapping = declaredMethod.getAnnotation(GetMapping.class);
                    PostMapping postMapping = declaredMethod.getAnnotation(PostMapping.class);
                    PutMapping putMapping = declaredMethod.getAnnotation(PutMapping.class);
                    PatchMapping patchMapping = declaredMethod.getAnnotation(PatchMapping.class);
                    DeleteMapping deleteMapping = declaredMethod.getAnnotation(DeleteMapping.class);
                    RequestMapping requestMapping = declaredMethod.getAnnotation(RequestMapping.class);
                    // These checks are independent, so a method carrying several mapping
                    // annotations yields definitions for each one.
                    if (getMapping != null) {
                        apiResources.addAll(restfulApi(prefix, permission, "GET",
                                getMapping.value().length > 0 ? getMapping.value() : getMapping.path()));
                    }
                    if (postMapping != null) {
                        apiResources.addAll(restfulApi(prefix, permission, "POST",
                                postMapping.value().length > 0 ? postMapping.value() : postMapping.path()));
                    }
                    if (putMapping != null) {
                        apiResources.addAll(restfulApi(prefix, permission, "PUT",
                                putMapping.value().length > 0 ? putMapping.value() : putMapping.path()));
                    }
                    if (patchMapping != null) {
                        apiResources.addAll(restfulApi(prefix, permission, "PATCH",
                                patchMapping.value().length > 0 ? patchMapping.value() : patchMapping.path()));
                    }
                    if (deleteMapping != null) {
                        apiResources.addAll(restfulApi(prefix, permission, "DELETE",
                                deleteMapping.value().length > 0 ? deleteMapping.value() : deleteMapping.path()));
                    }
                    if (requestMapping != null) {
                        RequestMethod[] method = requestMapping.method();
                        // Without an explicit method this defaults to GET, and only the first
                        // listed method is used: method={POST, PUT} gives "POST".
                        String httpMethod = "GET";
                        if (method.length > 0) {
                            httpMethod = method[0].toString();
                        }
                        apiResources.addAll(restfulApi(prefix, permission, httpMethod,
                                requestMapping.value().length > 0 ? requestMapping.value() : requestMapping.path()));
                    }
                }
            }
        }
        return apiResources;
    }

    // 设置其他参数
    private void setApi(ApiDefinition api, Permission permission) {
        // Without a Permission, the rule and time filter are left as they were.
        if (permission != null) {
            api.setRule(permission.rule().getCode());
            api.setTimeFilter(permission.timeFilter().getCode());
        }
    }

    // apis 转 rest风格api
    private ArrayList<ApiDefinition> restfulApi(String[] prefix, Permission permission, String httpMethod, String[] urls) {
        ArrayList<ApiDefinition> resourceDefinitions = new ArrayList<>();
        // A mapping with no paths is treated as one empty path, so the method still produces a
        // definition.
        if (urls.length == 0) {
            urls = new String[]{""};
        }
        // 控制器没有路径前缀时按空前缀处理
        if (prefix == null || prefix.length == 0) {
            prefix = new String[]{""};
        }

        // Builds the cross product: prefixes {"/a","/b"} with urls {"x","y"} give four
        // definitions.
        for (String p: prefix) {
            for (String url: urls) {
                ApiDefinition api = new ApiDefinition();
                api.setMethod(httpMethod);
                setApi(api, permission);
                String u = urlChange(urlCheck(p) + urlCheck(url));
                // When prefix and path are both empty, the endpoint is recorded as "/".
                if (u == null || "".equals(u)) {
                    api.setUrl("/");
                } else {
                    api.setUrl(u);
                }
                resourceDefinitions.add(api);
            }
        }
        return resourceDefinitions;
    }

    // url 检查
    private String urlCheck(String path) {
        // Null or empty is returned unchanged. Otherwise it adds a leading slash and strips one
        // trailing slash: "api/" becomes "/api", and "/" becomes "".
        if (path == null || "".equals(path)) {

        } else {
            if (!path.startsWith("/")) {
                // 路径前缀
                path = "/" + path;
            }
            if (path.endsWith("/")) {
                // 路径后缀
                path = path.substring(0, path.length() - 1);
            }
        }
        return path;
    }


    /**
     * {[^}]+} 花括号内的内容为参数
     */
    private String urlChange(String url) {
        return url.replaceAll("\\{[^}]+\\}", "*");
    }


}
