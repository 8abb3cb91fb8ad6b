package org.ta.easy.queries.payment.wayforpay;

import android.app.Activity;

// SKELETON: to be completed
public class WfpBindCard extends Activity {
}
