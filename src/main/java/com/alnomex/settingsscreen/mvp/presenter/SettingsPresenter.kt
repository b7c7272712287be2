/*
 * The settings screen's presenter, called on each resume.
 */
package com.alnomex.settingsscreen.mvp.presenter

interface SettingsPresenter {
    fun onResume()
}
