/*
 * Activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.dorvevel.dwuliu.activity.my;

import com.dorvevel.dwuliu.base.BaseActivity;

public class MyLoginSecondActiviy extends BaseActivity {
}
