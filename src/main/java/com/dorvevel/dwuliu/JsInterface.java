package com.dorvevel.dwuliu;

/**
 * 网页与程序之间的 JavaScript 接口对象。MyHelpWebActivity 持有一个实例；帮助页调用的
 * jsObj.HtmlcallJava 由 MyHelpWebActivity.getHtmlObject 提供，本类没有被调用的方法。
 */
public class JsInterface {
}
