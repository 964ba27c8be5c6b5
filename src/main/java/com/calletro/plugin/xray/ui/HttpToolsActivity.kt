package com.calletro.plugin.xray.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import resources.Layouts

/**
 * Hosts the HTTP tools screen from its layout. The action bar calls keep their names as written.
 */
class HttpToolsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.xray_activity_http_tools)


        supportActionBar?.t(true)

        supportActionBar?.s(true)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem.itemId) {
            // The action bar's up button arrives as android.R.id.home. Finishing here returns to
            // the previous screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }
}
