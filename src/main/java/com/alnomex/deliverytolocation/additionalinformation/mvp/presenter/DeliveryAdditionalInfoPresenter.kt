package com.alnomex.deliverytolocation.additionalinformation.mvp.presenter

/**
 * Presenter of the additional information form: onResume runs on each resume, and onClose runs
 * when the user leaves by back.
 */
interface DeliveryAdditionalInfoPresenter {
    fun onResume()

    fun onClose()
}
