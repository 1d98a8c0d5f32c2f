/*
 * A platform Activity subclass that adds no members or behaviour.
 */
package com.daldeVia;

import android.app.Activity;

public class myTrackedActivity extends Activity {
}
