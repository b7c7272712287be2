/*
 * Drives the settings screen. It builds four start-screen choices, marks the one stored in the
 * global DaoAppSetting row (or the styled default), and hands them to the SettingsView. It also
 * shows or hides a fingerprint switch depending on the venue and device. Both sections are set up
 * in init, and onResume rebuilds only the fingerprint section. Choice taps may wait for a
 * location-permission request, then write the global row before reselecting and pushing the list
 * back to the view; fingerprint toggles are stored only after PasswordAbstraction authentication
 * succeeds.
 */
package com.alnomex.settingsscreen.mvp.presenter

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import com.txd.api.iOrderClient
import com.txd.data.DaoAppSetting
import com.txd.data.DaoAppSettingDao
import com.txd.types.EOpenAppWith
import com.txd.utilities.PasswordAbstraction
import com.xibis.model.Accessor
import com.xibis.txdvenues.CoreActivity
import com.xibis.txdvenues.R
import com.alnomex.location.LocationHelper
import com.alnomex.settingsscreen.mvp.SettingsAdapter
import com.alnomex.settingsscreen.mvp.view.SettingsView
import com.alnomex.stylehelper.StyleHelperStyleKeys
import com.alnomex.util.FingerprintHelper

class SettingsPresenterImpl(private val view: SettingsView, private val activity: Activity) : SettingsPresenter {

    /**
     * Order matters: setOpenAppData disables settingList[3] by index, so the NEAREST entry must
     * stay fourth.
     */
    var settingList = mutableListOf(
            SettingsAdapter.Setting("List of nearby %ss", true, false, EOpenAppWith.NEARBY),
            SettingsAdapter.Setting("Browse all %ss", true, false, EOpenAppWith.BROWSE_ALL),
            SettingsAdapter.Setting("Latest 'favourite' %s visited", true, false, EOpenAppWith.FAVOURITES),
            SettingsAdapter.Setting("Nearest %s", true, false, EOpenAppWith.NEAREST))

    /**
     * Runs both setups at construction, so the view must already accept adapter and fingerprint
     * calls when this presenter is created.
     */
    init {
        setOpenAppData()
        setFingerPrintLayout()
    }

    fun setOpenAppData() {
        val listener = object : SettingsAdapter.SettingsListener {
            override fun onCLickItem(setting: SettingsAdapter.Setting, position: Int) { onClickOpenAppChoice(setting, position) }
        }
        // Reads the single global settings row; when it is missing, or isValidEntity rejects its
        // value, the styled default is used instead.
        val setting: DaoAppSetting? = Accessor.getCurrent().daoSession.daoAppSettingDao.queryBuilder().where(DaoAppSettingDao.Properties.Id.eq(DaoAppSetting.GLOBAL_SETTING_ID)).unique()
        var openAppWithDefault = StyleHelperStyleKeys.openAppWithDefaultSetting
        if (setting != null && iOrderClient.isValidEntity(setting.openAppWith)) {
            openAppWithDefault = setting.openAppWith
        }

        // Throws if neither a stored value nor a styled default exists; a value matching no
        // choice's apiEquivalent leaves every row unselected.
        setSelection(openAppWithDefault!!)

        // The "Nearest" option needs precise location and location services
        if (!LocationHelper.isPreciseLocationPermissionsGranted(activity) || !LocationHelper.isLocationServicesAvailable(activity)) {
            settingList[3].enable = false
        }

        view.setSettingAdapter(settingList, listener)

        val supporttext = activity.getString(R.string.openappwith_supporttext)
        view.setOpenAppSupportText(supporttext)

    }

    fun onClickOpenAppChoice(setting: SettingsAdapter.Setting, position: Int) {
        // A NEAREST tap does nothing while location services are off; with services on but no
        // precise permission, the permission result decides whether the choice is saved.
        if (setting.openAppWith == EOpenAppWith.NEAREST) {
            if (LocationHelper.isLocationServicesAvailable(activity)) {
                if (LocationHelper.isPreciseLocationPermissionsGranted(activity)) {
                    setSelectionOpenAppWith(setting)
                } else {
                    requestPersimission(setting, position)
                }
            }
        } else {
            setSelectionOpenAppWith(setting)
        }

    }

    /**
     * Selects exactly those settings whose apiEquivalent equals the label and clears the rest;
     * storing the same object back changes nothing.
     */
    fun setSelection(openAppWithLabel: String) {
        for (i in 0 until settingList.size) {
            val setting = settingList[i]
            setting.selected = setting.openAppWith.apiEquivalent == openAppWithLabel
            settingList[i] = setting
        }
    }

    /**
     * Needs the global row to exist already, since the !! throws otherwise; the write happens
     * before the view refresh, so the screen shows what was stored.
     */
    fun setSelectionOpenAppWith(setting: SettingsAdapter.Setting) {
        val appSetting: DaoAppSetting? = Accessor.getCurrent().daoSession.daoAppSettingDao.queryBuilder().where(DaoAppSettingDao.Properties.Id.eq(DaoAppSetting.GLOBAL_SETTING_ID)).unique()
        appSetting!!.openAppWith = setting.openAppWith.apiEquivalent
        Accessor.getCurrent().daoSession.daoAppSettingDao.insertOrReplace(appSetting)

        setSelection(setting.openAppWith.apiEquivalent)
        view.setSettingList(settingList)
    }

    fun requestPersimission(setting: SettingsAdapter.Setting, position: Int) {
        val callback = object : LocationHelper.LocationPermissionCallback {
            override fun onPermissionGranted(preciseLocationGranted: Boolean, approxLocationGranted: Boolean) {
                // Both precise and approximate grants are needed; the row at the tapped position
                // is re-enabled before the choice is saved and the list is pushed to the view.
                if (preciseLocationGranted && approxLocationGranted) {
                    settingList[position].enable = true
                    setSelectionOpenAppWith(setting)
                }
            }
            // A refusal leaves the selection and the disabled row unchanged.
            override fun onPermissionNotGranted() {
            }
        }

        // The cast throws if the activity is not a CoreActivity.
        LocationHelper.askForLocationPermission(activity as CoreActivity, callback)
    }

    /**
     * Evaluated at init and again on every resume; the section is hidden whenever
     * canShowFingerPrintSection returns false.
     */
    fun setFingerPrintLayout() {
        val canShowFingerPrintSection = canShowFingerPrintSection()
        if (canShowFingerPrintSection) {
            val supportText = activity.resources.getString(R.string.fingerprint_supporting_text)
            val headingText = activity.resources.getString(R.string.fingerprint_authentication_text)
            view.setFingerPrintUi(supportText, headingText, isFingerPrintOptionChosen())
            if (PasswordAbstraction.isAbstractionPossible(activity)) {
                view.setFingerPrintSwitcherListener(CompoundButton.OnCheckedChangeListener { button, isChecked ->
                    onFingerPrintSwitchChanged(button!!, isChecked)
                })
            }
        }
        view.setFingerPrintLayoutVisibility(if (canShowFingerPrintSection) View.VISIBLE else View.GONE)
    }

    /**
     * True only with a current venue that can order, when password abstraction is possible and
     * FingerprintHelper reports fingerprint enabled.
     */
    fun canShowFingerPrintSection(): Boolean {
        val currentVenue = Accessor.getCurrent().currentVenue
        return currentVenue != null && currentVenue.canOrder
                && PasswordAbstraction.isAbstractionPossible(activity)
                && FingerprintHelper.fingerPrintIsEnabled(activity)
    }

    fun isFingerPrintOptionChosen(): Boolean {
        val appSetting: DaoAppSetting? = Accessor.getCurrent().daoSession.daoAppSettingDao.queryBuilder().where(DaoAppSettingDao.Properties.Id.eq(DaoAppSetting.GLOBAL_SETTING_ID)).unique()
        // A missing global row counts as not chosen.
        return appSetting != null && appSetting.fingerPrintSetting
    }

    fun onFingerPrintSwitchChanged(switch: CompoundButton, isChecked: Boolean) {
        // Ignores changes that already match the stored value, such as the revert below, which
        // re-fires this listener without prompting again.
        if (isChecked == isFingerPrintOptionChosen()) return
        val appSetting: DaoAppSetting? = Accessor.getCurrent().daoSession.daoAppSettingDao.queryBuilder().where(DaoAppSettingDao.Properties.Id.eq(DaoAppSetting.GLOBAL_SETTING_ID)).unique()
        // The row is read before prompting and written inside a transaction only when
        // authentication succeeds with non-empty results; the !! throws if no global row exists.
        PasswordAbstraction(activity as CoreActivity).auth("Secure Payment", "Please authenticate to continue.") { results, authenticated ->
            if (authenticated && !results!!.isEmpty()) {
                Accessor.getCurrent().daoSession.runInTx {
                    appSetting!!.fingerPrintSetting = isChecked
                    Accessor.getCurrent().daoSession.daoAppSettingDao.insertOrReplace(appSetting)
                }
            } else {
                // Authentication failed, revert the switch
                switch.isChecked = !isChecked
            }
        }
    }

    /**
     * Only the fingerprint section is refreshed; the choice list keeps the enable states computed
     * at construction.
     */
    override fun onResume() {
        setFingerPrintLayout()
    }
}
