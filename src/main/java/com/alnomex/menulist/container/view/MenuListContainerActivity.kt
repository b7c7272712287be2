/*
 * Runs the available-menus screen by setting up the layout, action bar and search bar, then
 * building a presenter that gets this activity as its MenuListContainerView. Touching the search
 * box shows the close controls, hides the toolbar and tells the presenter. Typed text reaches the
 * presenter after a one-second pause, while text cleared to empty reaches it at once. The options
 * menu shows the basket item, hides the menu filter item, and is rebuilt on every resume and on
 * refreshToolbar.
 */
package com.alnomex.menulist.container.view

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.txd.analytics.TXDAnalytics
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R
import com.xibis.util.Util
import com.alnomex.menulist.container.presenter.MenuListContainerPresenter
import com.alnomex.menulist.container.presenter.MenuListContainerPresenterImpl
import com.alnomex.stylehelper.StyleHelperStyleKeys

class MenuListContainerActivity : BaseActivity(), MenuListContainerView {

    var presenter: MenuListContainerPresenter? = null

    var mainLinearLayout: LinearLayout? = null
    var searchToolbarMenuList: RelativeLayout? = null
    private val handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        setViews()
        // Keeps the soft keyboard hidden when the screen opens, until the user taps the search
        // box.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Built after setViews, but the search listeners dereference presenter with !! only when
        // they fire, so it must be set before the user can touch or type.
        presenter = MenuListContainerPresenterImpl(this)
    }


    override fun addFragment(containerViewId: Int, fragment: Fragment, tag: String) {
        // A fragment found under the tag is removed at once, so the replace below puts the new one
        // in its place.
        if (fragmentManager.findFragmentByTag(tag) != null)
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(tag)).commitNowAllowingStateLoss()

        if (fragmentManager.findFragmentByTag(tag) == null)
            // Unlike the removal above, which finishes before the second lookup, this replace is
            // only queued and runs later on the main thread.
            fragmentManager.beginTransaction().replace(containerViewId, fragment, tag).commit()
    }


    override fun refreshToolbar() {
        invalidateOptionsMenu()
    }


    fun setViews() {
        mainLinearLayout = findViewById(R.id.root)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        searchToolbarMenuList = findViewById(R.id.searchtoolbar)
        // Must run before setSupportActionBar only in the sense that it reads mainLinearLayout,
        // which is assigned on the line above; calling it earlier would pass null to hideToolbar
        // and showToolbar.
        setSearchToolbar(searchToolbarMenuList!!)
        setSupportActionBar(mToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setHomeActionContentDescription("Home")
        }
        setBarTitleWithVenueName("Available Menus")
    }

    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ordering, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val basketIcon = menu.findItem(R.id.action_basket)
        refreshBasketCount(basketIcon, true)
        refreshBasketIcon(basketIcon)
        menu.findItem(R.id.action_showmenufilter).isVisible = false
        // A custom action view does not route its clicks through onOptionsItemSelected, so the
        // basket is opened from here as well.
        basketIcon.actionView?.setOnClickListener { openBasket() }
        return super.onPrepareOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_basket -> {
                // Capture basket button pressed
                TXDAnalytics.getInstance().logSelectedContentEvent("menu_basket_press", null, "Basket Icon - Available Menus")
                openBasket()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    fun setSearchToolbar(pParent: RelativeLayout) {
        // View.findViewById checks the view's own id first, so when called from setViews this
        // returns pParent itself.
        val searchToolbar = pParent.findViewById<RelativeLayout>(R.id.searchtoolbar)
        searchToolbar.setBackgroundColor(Util.findColor(StyleHelperStyleKeys.getToolbarBackgroundColor()))
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        val mSearchEdt = searchToolbar.findViewById<EditText>(R.id.edittextsearch)
        mSearchEdt.hint = "Search all menus"
        val mCloseSearching = searchToolbar.findViewById<TextView>(R.id.closeSearching)
        mCloseSearching.setTextColor(Util.findColor(StyleHelperStyleKeys.getToolbarItemTintColor()))
        val closeImage = searchToolbar.findViewById<ImageView>(R.id.closeView)
        closeImage.setOnClickListener {
            // Setting empty text fires onTextChanged with an empty sequence, so the presenter is
            // told immediately, without the delay.
            if (mSearchEdt.text.toString().isNotEmpty()) {
                mSearchEdt.setText("")
            }
        }
        mCloseSearching.setOnClickListener {
            clearSearch(mSearchEdt, mCloseSearching)
            closeImage.visibility = View.GONE
            showToolbar(mToolbar, mainLinearLayout)
        }
        mSearchEdt.setOnTouchListener { _, event ->
            if (MotionEvent.ACTION_UP == event.action) {
                mCloseSearching.visibility = View.VISIBLE
                closeImage.visibility = View.VISIBLE
                presenter!!.onSearchTouch(this)
                hideToolbar(mToolbar, mainLinearLayout)
            }
            // Returning false leaves the event unconsumed, so the EditText still takes focus and
            // places its cursor.
            false
        }
        // Set a listener for the search text box text change
        mSearchEdt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    presenter!!.onSearchTextChanged(mSearchEdt, s)
                } else {
                    // Set the threshold for the search text change event
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({ presenter!!.onSearchTextChanged(mSearchEdt, s) }, 1000)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Runs after every edit, including the empty-text case, and passes the current
                // length rather than the text.
                presenter!!.afterSearchTextChanged(mSearchEdt.length())
            }
        })
    }

    fun clearSearch(searchEditText: EditText, textViewClose: TextView) {
        // The presenter clears the field first, so the text watcher fires before the close label
        // and keyboard are hidden.
        presenter!!.clearSearch(searchEditText)
        textViewClose.visibility = View.GONE
        hideKeyboard(searchEditText)
    }


    /**
     * Mirrors isMultiResume from BaseActivity under another name.
     */
    val isResumedSecondTime: Boolean
        get() = isMultiResume

}
