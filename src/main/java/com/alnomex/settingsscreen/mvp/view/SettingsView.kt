/*
 * The calls the settings presenter makes on its screen. They install the list adapter with its
 * items and listener and swap the items later. They also set the open-app support text and fill
 * in, wire up and show or hide the fingerprint section.
 */
package com.alnomex.settingsscreen.mvp.view

import android.widget.CompoundButton
import com.alnomex.settingsscreen.mvp.SettingsAdapter

interface SettingsView {
    fun setSettingAdapter(settingList: MutableList<SettingsAdapter.Setting>, listener: SettingsAdapter.SettingsListener)

    fun setOpenAppSupportText(supportText: String)

    fun setSettingList(settingList: MutableList<SettingsAdapter.Setting>)

    fun setFingerPrintUi(supportText: String, headingText: String, isChecked: Boolean)

    fun setFingerPrintSwitcherListener(listener: CompoundButton.OnCheckedChangeListener)

    fun setFingerPrintLayoutVisibility(visibility: Int)
}
