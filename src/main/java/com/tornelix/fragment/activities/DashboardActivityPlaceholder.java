/*
 * Build placeholder: stands for DashboardActivity, whose first-commit file stays on the pom's
 * exclude list until the home screen's own classes compile; EditActivity only names its class.
 * Delete this file when DashboardActivity.java comes off that list.
 */
package com.tornelix.fragment.activities;

class DashboardActivity extends BaseActivity {
}
