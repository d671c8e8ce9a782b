package com.dorvevel.dwuliu.dialog.password;

/**
 * 支付密码输入框的监听：界面把自己的监听类写成它的实现（onChanged / onMaxLength 见
 * GridPasswordView.OnPasswordChangedListener），再交给 GridPasswordView.setOnPasswordChangedListener。
 */
public interface PasswordChangeListener extends GridPasswordView.OnPasswordChangedListener {
}
