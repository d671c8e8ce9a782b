/*
 * Lists the four input modes a password field can be switched between.
 */
package com.dorvevel.dwuliu.dialog.password;

/**
 * 输入框密码类型
 * 
 */
public enum PasswordType {
	NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
