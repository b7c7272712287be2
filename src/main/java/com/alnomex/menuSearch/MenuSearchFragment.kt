/*
 * Runs a menu search screen. It reads the target menu id and global-search flag from the hosting
 * activity's intent, shows results in a RecyclerView, and passes each non-empty query to a
 * presenter. Results, progress and empty-state changes come back through the MenuSearchView
 * callbacks, and each one is posted to a main-looper handler before it touches views. When global
 * search is on, the first search also asks the presenter to retrieve all menus, and the current
 * query is rerun when that finishes. currentSearchText is the shared state that decides whether a
 * late result set is still wanted.
 */
package com.alnomex.menuSearch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.txd.data.DaoMaster
import com.txd.data.MenuDisplayGroupItem
import com.txd.data.migrations.UpgradeHelper
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R
import com.xibis.txdvenues.fragments.BaseFragment
import com.xibis.util.DividerItemDecoration
import com.alnomex.stylehelper.StyleHelper

class MenuSearchFragment : BaseFragment(), MenuSearchView, SearchView.OnQueryTextListener, SearchView.OnCloseListener,
    MenuSearchAdapter.MenuSearchAdapterListener {

    private var mFilteredMenuAdapter: MenuSearchAdapter? = null
    private var mRVMenuSearch: RecyclerView? = null

    /**
     * Set when all-menus retrieval is first requested, so later keystrokes do not request it
     * again.
     */
    private var oneTimeCheck: Boolean = false
    /**
     * Becomes true when retrieval finishes, or when setEnableGlobalSearch turns global search off.
     * It is passed to the presenter with every search request.
     */
    private var menusRetrieved: Boolean = false
    /**
     * Defaults to true. It can be overridden by the intent extra in onCreateView or by
     * setEnableGlobalSearch.
     */
    private var enableGlobalSearch: Boolean = true
    /**
     * Every presenter callback posts its work here, so view updates run on the main thread
     * whatever thread the presenter calls from.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var presenter: MenuSearchPresenter? = MenuSearchPresenterImpl(this)

    /**
     * Holds the latest query text. Results that arrive for any other term are dropped in
     * onUpdateSearchResults.
     */
    private var currentSearchText: String? = null
    /**
     * Stays 0 unless the "MenuId" intent extra or setCurrentMenuId supplies a value.
     */
    private var currentMenuId: Long = 0


    private var progressBar: ProgressBar? = null
    private var parentContainer: View? = null
    private var emptyView: View? = null
    private var view: View? = null

    /**
     * Opened on "iorder-db" at DaoMaster.SCHEMA_VERSION. Here it is only used to switch
     * write-ahead logging on at each query change and off when results arrive.
     */
    var helper: UpgradeHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_menusearch, container, false)

        val layRoot = view.findViewById<LinearLayout>(R.id.ll_background)
        StyleHelper.getInstance().setStyledViewBackground(layRoot)
        // Each extra is read only when present, so a value set earlier through a setter survives
        // when the intent lacks that extra. activity!! throws if the fragment is not attached.
        if (this.activity!!.intent.hasExtra("MenuId")) {
            currentMenuId = this.activity!!.intent.getLongExtra("MenuId", 0)
        }

        if (this.activity!!.intent.hasExtra("enableGlobalSearch")) {
            enableGlobalSearch = this.activity!!.intent.getBooleanExtra("enableGlobalSearch", false)
        }
        helper = UpgradeHelper(this.activity!!, "iorder-db", DaoMaster.SCHEMA_VERSION)

        // The adapter starts empty. setProgressDialogVisibility checks its item count to decide
        // whether to show the spinner.
        mFilteredMenuAdapter = MenuSearchAdapter(this.activity!!, ArrayList(), this)
        mRVMenuSearch = view.findViewById(R.id.rv_searchmenuitems)
        mRVMenuSearch?.layoutManager = LinearLayoutManager(this.activity)
        mRVMenuSearch?.addItemDecoration(DividerItemDecoration(this.activity!!, LinearLayoutManager.VERTICAL, 0))
        mRVMenuSearch?.adapter = mFilteredMenuAdapter
        progressBar = view.findViewById(R.id.progress_bar)
        parentContainer = view.findViewById(R.id.fl_generic_parent)
        emptyView = view.findViewById(R.id.rl_emptyView)

        this.view = view

        return view
    }

    //search fragment on query text methods
    override fun onQueryTextChange(newText: String?): Boolean {
        helper?.setWriteAheadLoggingEnabled(true)
        currentSearchText = newText
        // Show is posted before any hide, so for empty text the posted hide runs second and the
        // spinner ends hidden.
        setProgressDialogVisibility(true)

        if (currentSearchText.isNullOrEmpty()) {
            setProgressDialogVisibility(false)
            mFilteredMenuAdapter?.clearData()
            onShowEmptyView()
        } else {
            triggerSearch()
        }
        return false
    }

    /**
     * Searching already happens on each text change, so a submit is consumed with no further work.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    /**
     * Returning true tells SearchView not to run its default close behaviour of clearing and
     * dismissing the field.
     */
    override fun onClose(): Boolean {
        return true
    }

    fun onActivateSearchToolbar(baseActivity: BaseActivity) {

    }

    /**
     * The search is sent first, carrying the current menusRetrieved value. For example, the first
     * keystroke "p" with global search on calls onSearchRequest with false and then starts
     * retrieval. Later keystrokes skip retrieval because oneTimeCheck is already true.
     */
    private fun triggerSearch() {

        presenter?.onSearchRequest(currentMenuId, enableGlobalSearch, currentSearchText.toString(), menusRetrieved)

        if ((enableGlobalSearch) && (!oneTimeCheck && !menusRetrieved)) {
            oneTimeCheck = true
            presenter?.onRetrieveAllMenus(baseActivity!!)
        }
    }

    override fun onItemClick(menuDisplayGroupItem: MenuDisplayGroupItem) {
        presenter?.onItemClick(baseActivity, menuDisplayGroupItem)
    }

    // Presenter methods
    override fun onUpdateSearchResults(searchTerm: String, filteredMenus: ArrayList<MenuDisplayGroupItem>) {
        handler.post {
            if (searchTerm == currentSearchText) {
                mFilteredMenuAdapter?.refresh(filteredMenus)
            }

            helper?.setWriteAheadLoggingEnabled(false)
        }
    }

    override fun onRetrieveAllMenusTaskStarted() {
        handler.post { setProgressDialogVisibility(true) }
    }

    /**
     * After the flag is set, the current query is replayed so the search covers the freshly
     * retrieved menus. Null text takes the empty-view branch.
     */
    override fun onRetrieveAllMenusTaskFinished() {
        handler.post {
            setProgressDialogVisibility(false)
            menusRetrieved = true
            onQueryTextChange(currentSearchText)
        }
    }

    /**
     * Hides the results container, sets the title to "No Results", and hides the subtitle, image
     * and button.
     */
    override fun onShowEmptyView() {
        handler.post {
            val titleText = emptyView?.findViewById<TextView>(R.id.title_emptyView)
            val subtitleText = emptyView?.findViewById<TextView>(R.id.subtitle_emptyView)
            val image = emptyView?.findViewById<ImageView>(R.id.img_emptyView)
            val button = emptyView?.findViewById<Button>(R.id.btn_emptyView)

            emptyView?.visibility = View.VISIBLE
            parentContainer?.visibility = View.GONE

            titleText?.text = "No Results"
            subtitleText?.visibility = View.GONE
            image?.visibility = View.GONE
            button?.visibility = View.GONE
        }
    }

    override fun onHideEmptyView() {
        handler.post {
            emptyView?.visibility = View.GONE
            parentContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * The item count is read when the post runs. The spinner shows only while the adapter is
     * empty, so existing results stay visible during a new search. Any false call hides it.
     */
    override fun setProgressDialogVisibility(doShow: Boolean) {
        handler.post {
            if (doShow && mFilteredMenuAdapter?.itemCount == 0) {
                progressBar?.visibility = View.VISIBLE
            } else {
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Turning global search off marks menus as retrieved, so triggerSearch never starts retrieval.
     * Turning it back on does not reset menusRetrieved.
     */
    fun setEnableGlobalSearch(enableGlobalSearch: Boolean) {
        this.enableGlobalSearch = enableGlobalSearch
        if(!this.enableGlobalSearch){
            menusRetrieved = true
        }
    }

    fun setCurrentMenuId(menuId: Long?) {
        // Throws if menuId is null.
        currentMenuId = menuId!!
    }
}
