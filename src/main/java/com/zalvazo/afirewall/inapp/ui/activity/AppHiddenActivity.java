/*
 * Reuses the home screen unchanged under a separate activity name, adding no behaviour.
 */
package com.zalvazo.afirewall.inapp.ui.activity;

public class AppHiddenActivity extends HomeActivity {
}
