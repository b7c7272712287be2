/*
 * Shows the start-screen choices in a RecyclerView, one row per Setting, each with a radio-style
 * image button beside its label. The owner fills it through setSettingsList, which replaces the
 * contents and redraws every row. onBindViewHolder then reads the Setting at that position,
 * applies the shared table styling and greys out disabled rows. It forwards row taps to the
 * SettingsListener given at construction.
 */
package com.alnomex.settingsscreen.mvp

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.txd.types.EOpenAppWith
import com.xibis.txdvenues.R
import com.xibis.txdvenues.layouts.ProductContainerLayout
import com.xibis.util.Util
import com.alnomex.stylehelper.StyleHelper
import com.alnomex.stylehelper.StyleHelperEnum
import com.alnomex.stylehelper.StyleHelperStyleKeys
import java.util.Locale

class SettingsAdapter(private val context: Context, private val listener: SettingsListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the same Setting objects the caller passed, so in-place changes to them show on the
     * next rebind.
     */
    private val settingsList = mutableListOf<Setting>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_setting, parent, false)
        return SettingViewHolder(view)
    }

    /**
     * Each label is a format pattern whose %s is filled with the lower-cased venue phrase, e.g.
     * "Nearest %s" with phrase "Pub" becomes "Nearest pub"; the !! throws if the phrase is unset.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingViewHolder).settingName.text =
                settingsList[position].label.format(StyleHelperStyleKeys.globalVenuePhrase!!.toLowerCase(Locale.ROOT))
        holder.radioButtonSetting.isSelected = settingsList[position].selected
        holder.radioButtonSetting.isEnabled = settingsList[position].enable

        // Every bind first tints the icon with the button colour, and the disabled branch below
        // repaints it grey, so a recycled row never keeps an earlier row's tint.
        holder.radioButtonSetting.drawable.setColorFilter(Util.findColor(StyleHelperStyleKeys.buttonBackgroundColor), PorterDuff.Mode.SRC_ATOP)

        // Passes the Setting and index captured at this bind; setSettingsList rebinds every row,
        // so both stay current after a reload.
        holder.containerLayout.setOnClickListener { listener.onCLickItem(this.settingsList[position], position) }

        StyleHelper.getInstance().style(StyleHelperEnum.ENUM.TABLE_VIEW).setStyledListViewRow(holder.containerLayout, true, false)
        StyleHelper.getInstance().style(StyleHelperEnum.ENUM.TABLE_VIEW).setStyledTableViewPrimaryText(holder.settingName, false)
        StyleHelper.getInstance().style(StyleHelperEnum.ENUM.WIDGET).styleSeparators(holder.containerView, "setBackgroundColor=tableView.row.separatorColor")

        // Disabled rows get a grey icon and label and the out-of-stock look; enabled rows clear
        // that look explicitly because a recycled view may still carry it.
        if(!settingsList[position].enable) {
            holder.radioButtonSetting.drawable.setColorFilter(Color.argb(255, 174, 174, 174), PorterDuff.Mode.SRC_ATOP)
            holder.settingName.setTextColor(Util.findColor("aeaeae"))
            holder.containerLayout.setOutOfStock(true)
        } else {
            holder.containerLayout.setOutOfStock(false)
        }
    }

    override fun getItemCount(): Int {
        return settingsList.size
    }

    /**
     * Replaces the contents rather than the list reference, then redraws all rows since no
     * per-item change is tracked.
     */
    fun setSettingsList(settingList: List<Setting>) {
        settingsList.clear()
        settingsList.addAll(settingList)
        notifyDataSetChanged()
    }


    class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var radioButtonSetting: ImageButton = itemView.findViewById(R.id.settingRadioButton)
        var containerLayout: ProductContainerLayout = itemView.findViewById(R.id.rl_choiceContainer)
        var settingName: TextView = itemView.findViewById(R.id.textViewSettingName)
        var containerView: LinearLayout = itemView.findViewById(R.id.container)
    }

    /**
     * label holds one %s for the venue phrase; enable and selected are changed in place by the
     * presenter.
     */
    data class Setting(
            val label: String,
            var enable: Boolean,
            var selected: Boolean,
            val openAppWith: EOpenAppWith
    )

    /**
     * Receives row taps with the tapped Setting and its adapter position.
     */
    interface SettingsListener {
        fun onCLickItem(settings: Setting, position: Int)
    }
}
