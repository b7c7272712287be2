/*
 * The screen of the delivery-to-location additional information form, driven by its presenter
 * through DeliveryInformationView. The activity owns the toolbar, the empty view and the container
 * of the fields fragment. It forwards resume and back events to the presenter. Back and the
 * toolbar icon both go through onBackPressed, so the presenter is told on either path before the
 * screen closes.
 */
package com.alnomex.deliverytolocation.additionalinformation.mvp.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alnomex.customeditfield.fragment.CustomEditFieldFragment
import com.alnomex.deliverytolocation.additionalinformation.mvp.presenter.DeliveryAdditionalInfoPresenter
import com.alnomex.deliverytolocation.additionalinformation.mvp.presenter.DeliveryAdditionalInfoPresenterImpl
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R

/**
 * The delivery-to-location additional information form. Leaving it by back or the toolbar icon
 * (not by Continue) tells the presenter to put back what was there on entry.
 */
class DeliveryAdditionalInfoActivity : BaseActivity(), DeliveryInformationView {

    private lateinit var toolbar: Toolbar
    private lateinit var presenter: DeliveryAdditionalInfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_additional_info)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Created last, once the toolbar is the action bar, so any view method the presenter calls
        // can use toolbar and supportActionBar.
        presenter = DeliveryAdditionalInfoPresenterImpl(this, this, intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, not only on the first
        // start.
        presenter.onResume()
    }

    override fun onBackPressed() {
        // Called before super, so the presenter acts while the activity is still open.
        presenter.onClose()
        super.onBackPressed()
    }

    override fun setToolbar(iconRes: Int) {
        toolbar.setNavigationIcon(iconRes)
        // The icon goes through onBackPressed, so it also reaches presenter.onClose.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun showEmptyView(title: String, message: String, buttonText: String?, listener: View.OnClickListener?) {
        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty_title).text = title
        findViewById<TextView>(R.id.empty_message).text = message
        val button = findViewById<Button>(R.id.empty_button)
        // A null buttonText hides the button; the listener may be null as well, which leaves the
        // button without a click action.
        button.visibility = if (buttonText == null) View.GONE else View.VISIBLE
        button.text = buttonText
        button.setOnClickListener(listener)
    }

    override fun setFragment(fragment: CustomEditFieldFragment) {
        // replace drops any fragment already in the container, so calling this again swaps the
        // form.
        supportFragmentManager.beginTransaction().replace(R.id.fields_container, fragment).commit()
    }

    override fun hideCloseToolbarIcon() {
        // Once the icon is gone, only system back leaves the screen.
        toolbar.navigationIcon = null
    }

    override fun closeScreen() = finish()

    override fun setTitle(title: String) {
        // Throws if there is no action bar; onCreate sets one before the presenter exists.
        supportActionBar!!.title = title
    }

    override fun setSubtitle(subtitle: String, prefix: String, suffix: String) {
        // The parts are joined with no separator: prefix "(", subtitle "Table 5" and suffix ")"
        // give "(Table 5)".
        supportActionBar!!.subtitle = prefix + subtitle + suffix
    }

    override fun setSupportText(supportText: String) {
        findViewById<TextView>(R.id.support_text).text = supportText
    }
}
