/*
 * Sends the entered card number to the API to verify it. On success the screen closes with
 * RESULT_OK, so the screen that opened it learns the card was verified. On failure it stays open
 * and shows the error on the field.
 */
package com.alnomex.loyalty.cardassociation.mvp.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.txd.api.callback.ApiCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R
import org.json.JSONObject

/**
 * Verifies the card number the user enters; closes with RESULT_OK once the API knows the card.
 */
class LoyaltyCardVerificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_card_verification)
        val cardNumber = findViewById<EditText>(R.id.loyalty_card_number)
        findViewById<View>(R.id.loyalty_card_verify).setOnClickListener {
            // Each tap sends a new request with the text exactly as typed.
            txdApplication.iOrderClient.verifyLoyaltyCard(cardNumber.text.toString(), object : ApiCallback<JSONObject> {
                override fun onRequestResult(client: iOrderClient<*>, response: ApiResponse, result: JSONObject) {
                    // The result is set before finish, so the calling activity receives RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onRequestFailed(json: JSONObject, error: ApiError) {
                    // The screen stays open, so the user can correct the number and try again.
                    cardNumber.error = error.message
                }
            })
        }
    }
}
