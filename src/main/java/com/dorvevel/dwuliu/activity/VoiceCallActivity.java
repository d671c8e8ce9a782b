/*
 * An empty activity that adds nothing to BaseActivity.
 */
package com.dorvevel.dwuliu.activity;

import com.dorvevel.dwuliu.base.BaseActivity;

public class VoiceCallActivity extends BaseActivity
{
}
