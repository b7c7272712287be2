/*
 * Shows the settings list, a support text for the open-app choice and a fingerprint section.
 * SettingsPresenterImpl fills all of them in through the SettingsView calls. The presenter is
 * built in onCreate and asked again on every onResume. setSettingAdapter must run before
 * setSettingList, which relies on the adapter it creates.
 */
package com.alnomex.settingsscreen.mvp.view

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.settingsscreen.mvp.SettingsAdapter
import com.alnomex.settingsscreen.mvp.presenter.SettingsPresenter
import com.alnomex.settingsscreen.mvp.presenter.SettingsPresenterImpl
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R

/**
 * The settings: what the app opens with, and the fingerprint switch.
 */
class SettingsActivity : BaseActivity(), SettingsView {

    private lateinit var presenter: SettingsPresenter
    private lateinit var adapter: SettingsAdapter
    /**
     * Looked up on every access, so it holds no stale reference but costs a findViewById each
     * time.
     */
    private val fingerPrintSwitch: CompoundButton
        get() = findViewById(R.id.fingerPrintSwitch)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The activity is passed in twice: once as itself and once as the SettingsView.
        presenter = SettingsPresenterImpl(this, this)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun setSettingAdapter(settingList: MutableList<SettingsAdapter.Setting>, listener: SettingsAdapter.SettingsListener) {
        adapter = SettingsAdapter(this, listener)
        // Each call creates a new adapter, which replaces the list's previous one.
        findViewById<RecyclerView>(R.id.settingsList).adapter = adapter
        adapter.setSettingsList(settingList)
    }

    override fun setOpenAppSupportText(supportText: String) {
        findViewById<TextView>(R.id.openAppSupportText).text = supportText
    }

    override fun setSettingList(settingList: MutableList<SettingsAdapter.Setting>) {
        // setSettingAdapter must have run first; until then adapter is uninitialised and this
        // throws.
        adapter.setSettingsList(settingList)
    }

    override fun setFingerPrintUi(supportText: String, headingText: String, isChecked: Boolean) {
        findViewById<TextView>(R.id.fingerPrintSupportText).text = supportText
        fingerPrintSwitch.text = headingText
        // Setting isChecked calls a listener that is already attached when the state changes. The
        // order of the presenter's calls therefore decides whether this line fires it.
        fingerPrintSwitch.isChecked = isChecked
    }

    override fun setFingerPrintSwitcherListener(listener: CompoundButton.OnCheckedChangeListener) {
        fingerPrintSwitch.setOnCheckedChangeListener(listener)
    }

    override fun setFingerPrintLayoutVisibility(visibility: Int) {
        findViewById<View>(R.id.fingerPrintLayout).visibility = visibility
    }
}
