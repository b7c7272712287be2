/*
 * Checks that BottomSheetButtonFragment puts its injected fragment and its sticky injected
 * fragment into their own containers. The form helper builds a CustomEditFieldFragment with one
 * text field whose label is the given text and a listener that does nothing. The test shows the
 * prompt on a Robolectric LoyaltyCardVerificationActivity, runs the main looper so the dialog and
 * its fragments are created, and reads the label in each container.
 */
package com.alnomex.base.bottomsimplefragment

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.alnomex.customeditfield.data.CustomFieldData
import com.alnomex.customeditfield.data.CustomFieldDataType
import com.alnomex.customeditfield.data.CustomFieldInterface
import com.alnomex.customeditfield.fragment.CustomEditFieldFragment
import com.alnomex.customeditfield.fragment.CustomFieldsAdapter
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardVerificationActivity
import com.xibis.txdvenues.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomSheetButtonFragmentTest {
    /**
     * The text passed in is the field's second constructor argument; the test expects it to appear
     * as the field's label.
     */
    private fun form(text: String) = CustomEditFieldFragment().apply {
        setCustomFieldsList(mutableListOf(CustomFieldData.CustomFieldDataObject(CustomFieldDataType.CustomFieldType.TEXT, text, "", false, "")),
                object : CustomFieldsAdapter.CustomFieldsListener {
                    override fun onCustomFieldsClicked(customFields: MutableList<CustomFieldInterface.CustomFieldDataInterface>, position: Int) {}
                    override fun customFieldsFragmentIsCreated() {}
                }, false)
    }

    @Test
    fun aPromptShowsItsInjectedAndStickyFragments() {
        val data = SimpleScreenData(null, null, null, null, null, false, null)
        data.injectedFragment = form("Table 5")
        data.injectedStickyFragment = form("Bar")
        // Everything except the two injected fragments is left null or false in the screen data.
        val prompt = BottomSheetButtonFragment(data)
        prompt.show(Robolectric.buildActivity(LoyaltyCardVerificationActivity::class.java).setup().get().supportFragmentManager, "prompt")
        // Showing the dialog only queues a fragment transaction; idling the main looper runs it so
        // the dialog's views exist.
        shadowOf(Looper.getMainLooper()).idle()
        // Order matters: the injected form must be in fragmentContainer and the sticky one in
        // fragmentContainerSticky.
        assertEquals(listOf("Table 5", "Bar"), listOf(R.id.fragmentContainer, R.id.fragmentContainerSticky).map {
            prompt.dialog!!.findViewById<ViewGroup>(it).findViewById<TextView>(R.id.custom_field_label).text.toString()
        })
    }
}
