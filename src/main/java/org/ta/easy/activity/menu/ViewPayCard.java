package org.ta.easy.activity.menu;

import android.app.Activity;

// SKELETON: to be completed
public class ViewPayCard extends Activity {
}
