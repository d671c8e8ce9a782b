/*
 * Declares the operations a password input widget offers: clearing, reading and setting its text,
 * showing or hiding it, choosing a PasswordType and registering a change listener.
 */
package com.dorvevel.dwuliu.dialog.password;

/**
 * 输入框密码view
 * 
 */
interface PasswordView {
	// 清空密码
	public abstract void clearPassword();

	// 获取密文
	public abstract String getPassWord();

	// 设置密文
	public abstract void setPassword(String psw);

	// 设置输入框密码是否可见
	public abstract void setPasswordVisibility(boolean visible);

	// 切换密码可见状态
	public abstract void togglePasswordVisibility();

	public abstract void setPasswordType(PasswordType t);

	public abstract void setOnPasswordChangedListener(
			GridPasswordView.OnPasswordChangedListener listener);
}
