package com.dalsaria.myapp;

import android.app.Activity;

/**
 * Base of the entry activity.
 */
public class BaseActivity extends Activity {
}
