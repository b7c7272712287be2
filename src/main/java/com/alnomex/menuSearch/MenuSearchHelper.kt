/*
 * Searches the current greenDAO session's database for menu display group items whose display
 * record matches a search term. searchGlobalMenuSearchForTerm first picks the menu ids: every menu
 * of a sales area, or the single given id. It then collects matching display record UIDs from
 * display names, descriptions, product portions and keywords. Finally it loads the
 * MenuDisplayGroupItem rows that match both lists, ordered by menu id. normalizeColumn builds SQL
 * text and getListFromCursor drains cursors for that flow.
 */
package com.alnomex.menuSearch

import android.annotation.SuppressLint
import android.database.Cursor

import com.txd.data.AztecSalesArea
import com.txd.data.MenuDao
import com.txd.data.MenuDisplayGroupItem
import com.txd.data.MenuDisplayGroupItemDao
import com.xibis.model.Accessor

class MenuSearchHelper {

    companion object {

        /**
         * Runs the lookup in a transaction and matches MenuId against the id's string form. It
         * returns null when no menu row is found.
         */
        fun getMenuNameFromMenuID(menuID: Long?): String? {
            var result: String? = null
            Accessor.getCurrent().daoSession.runInTx {
                val thisMenu = Accessor.getCurrent().daoSession.menuDao.queryBuilder().where(MenuDao.Properties.MenuId.eq(menuID.toString())).unique()
                result = thisMenu?.name
            }
            return result
        }

        @SuppressLint("Recycle")
        private fun getListFromCursor(cursor: Cursor, addQuotationMarks: Boolean = false) : ArrayList<String>{
            val quote = if (addQuotationMarks){"\""} else {""}
            val results = arrayListOf<String>()
            if (cursor.moveToFirst()){
                do {
                    results.add("${quote}${cursor.getString(0)}${quote}")
                } while (cursor.moveToNext())
            }
            cursor.close()
            return results
        }

        /**
         * Builds a nested SQL expression. Lowercasing is applied first, then each pair's replace
         * wraps the previous text. For "X" the result is replace( … replace( lower(X), 'ä','a') …,
         * 'ñ','n') with six layers.
         */
        private fun normalizeColumn(columnName: String): String {
            var returnString = "lower($columnName)"
            listOf(Pair("ä", "a"),
                    Pair("â", "a"),
                    Pair("è", "e"),
                    Pair("é", "e"),
                    Pair("ç", "c"),
                    Pair("ñ", "n")
            ).forEach {
                returnString = "replace( $returnString, '${it.first}','${it.second}')"
            }
            return returnString
        }

        /**
         * Returns an empty list when the term is null or empty, and runs no query in that case.
         */
        fun searchGlobalMenuSearchForTerm(salesArea: AztecSalesArea?, menuID: Long?, searchTerm: String?) : ArrayList<MenuDisplayGroupItem>{
            var allMenus : ArrayList<String> = ArrayList()
            var allDisplayRecords: ArrayList<String>? = null
            var cursor: Cursor? = null

            var allMenuDisplayGroups: ArrayList<MenuDisplayGroupItem> = arrayListOf()
            val menuSearch = "SELECT MENU_ID FROM MENU WHERE SALES_AREA_ID = \"" + salesArea?.id.toString() + "\""
            // Six patterns are tested against the normalized display name and one against the raw
            // description.
            val methodSearch = "SELECT DISTINCT UID FROM DISPLAY_RECORD WHERE ${normalizeColumn("DISPLAY_NAME")} like ? or ${normalizeColumn("DISPLAY_NAME")} like ? or ${normalizeColumn("DISPLAY_NAME")} like ? or ${normalizeColumn("DISPLAY_NAME")} like ? or ${normalizeColumn("DISPLAY_NAME")} like ? or ${normalizeColumn("DISPLAY_NAME")} like ? or DISPLAY_DESCRIPTION like ?"
            val productSearch = "SELECT DISTINCT PRODUCT_UID FROM AZTEC_PORTION WHERE DISPLAY_NAME like ? or NAME like ? or DESCRIPTION like ?"
            val productMethodSearch = "SELECT DISTINCT UID FROM DISPLAY_RECORD WHERE PRODUCT_UID in ($productSearch)"
            val keywordSearch = "SELECT DISTINCT _id FROM KEYWORD WHERE NAME like ?"
            val keywordMethodSearch = "SELECT DISTINCT DISPLAY_RECORD_UID FROM JOIN_DISPLAY_RECORD_TO_KEYWORD WHERE KEYWORD_ID in ($keywordSearch)"
            // UNION removes duplicate UIDs across the three sources, and LIMIT 900 caps how many
            // UIDs reach the IN list below. The placeholders bind in text order: seven for
            // methodSearch, three for the portion query and one for the keyword query, which gives
            // the eleven arguments below. For the term "pi", "% pi%" matches "pi" at the start of
            // a later word and "pi%" matches it at the start of the name.
            val methodSearches = "$methodSearch UNION $productMethodSearch UNION $keywordMethodSearch LIMIT 900"
            // Search term patterns, in the order of the placeholders above
            val methodSearchArgs = arrayOf("% $searchTerm%", " %$searchTerm", "% $searchTerm", "$searchTerm%", "$searchTerm% ", "$searchTerm", "%$searchTerm%",
                    "$searchTerm%", "$searchTerm%", "$searchTerm%",
                    "$searchTerm%")

            if (!searchTerm.isNullOrEmpty()) {
                try {
                    // With a sales area, all of its menus are searched. Without one, only menuID
                    // is searched. A failure prints the trace and leaves allMenus empty.
                    if (salesArea != null) {
                        cursor = Accessor.getCurrent().daoSession?.database?.rawQuery(menuSearch, arrayOf())
                        allMenus = getListFromCursor(cursor!!)
                    } else {
                        allMenus = ArrayList()
                        allMenus.add(menuID.toString())
                    }

                } catch (cause: Exception) {
                    cause.printStackTrace()
                }

                try {
                    cursor = Accessor.getCurrent().daoSession?.database?.rawQuery(methodSearches, methodSearchArgs)
                    allDisplayRecords = getListFromCursor(cursor!!)

                } catch (cause: Exception) {
                    cause.printStackTrace()
                }

                // greenDAO combines the two conditions with AND, so an item must match both a
                // found display record and a chosen menu. Ordering by menu id keeps each menu's
                // items together.
                allMenuDisplayGroups = Accessor.getCurrent().daoSession?.menuDisplayGroupItemDao?.queryBuilder()?.where(MenuDisplayGroupItemDao.Properties.DisplayRecordUId.`in`(allDisplayRecords),
                        MenuDisplayGroupItemDao.Properties.MenuId.`in`(allMenus))?.orderAsc(MenuDisplayGroupItemDao.Properties.MenuId)?.list() as ArrayList<MenuDisplayGroupItem>
            }
            return allMenuDisplayGroups
        }
    }
}
