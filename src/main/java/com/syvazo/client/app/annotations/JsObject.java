package com.syvazo.client.app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JS 交互处理类， 类中方法与js 交互时使用 JavascriptInterface 注解
 *
 * JavascriptInterface示例：
 *
 * ```kotlin
 * @JsObject(value = "animationService")
 * class AnimationJsService {
 *
 *     fun foo() {
 *     }
 * }
 *
 * ```
 * 在WebView中使用的方式为
 * ```js
 * animationService.foo();  // 访问 foo 方法
 * ```
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface JsObject {
    /**
     * js 中访问该服务使用的名称
     */
    String value();
}
