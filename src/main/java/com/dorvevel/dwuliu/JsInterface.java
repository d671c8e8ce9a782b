package com.dorvevel.dwuliu;

/**
 * 网页与程序之间的 JavaScript 接口对象。MyHelpWebActivity 持有一个实例；
 * 帮助页实际调用的方法(HtmlcallJava)由页面自己的 jsObj 对象提供，这里没有被调用的方法。
 */
public class JsInterface {
}
