/*
 * Verifies two things about app start under Robolectric: that it has created the database with its
 * global settings row, and that menu search over that database finds records by name without
 * accents, by keyword prefix and by portion. The test inserts a sales area, a menu, two display
 * records, a portion, a keyword and the join rows that tie them together. It then searches with
 * that sales area for four terms.
 */
package com.xibis.txdvenues

import com.alnomex.menuSearch.MenuSearchHelper
import com.txd.data.AztecPortion
import com.txd.data.AztecSalesArea
import com.txd.data.DaoAppSetting
import com.txd.data.DisplayRecord
import com.txd.data.JoinDisplayRecordToKeyword
import com.txd.data.Keyword
import com.txd.data.Menu
import com.txd.data.MenuDisplayGroupItem
import com.xibis.model.Accessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startCreatesTheDatabaseThatMenuSearchQueries() {
        val session = Accessor.getCurrent().daoSession
        assertNotNull(session.daoAppSettingDao.load(DaoAppSetting.GLOBAL_SETTING_ID))

        val salesArea = AztecSalesArea(7L, 1L, "Bar", true, true)
        session.aztecSalesAreaDao.insert(salesArea)
        session.menuDao.insert(Menu(null, "70", 7L, "Drinks"))
        session.displayRecordDao.insertInTx(DisplayRecord("1/a", "Crème Caramel", "Vanilla custard", null, null, null, false),
                DisplayRecord("1/b", "House Lager", null, "p9", null, null, false))
        session.aztecPortionDao.insert(AztecPortion(9L, "p9", "Pint", "Pint", "Cold and crisp", 5.0, null, null))
        session.keywordDao.insert(Keyword(3L, "dessert"))
        // This join is what makes "dess" find "1/a": "dessert" is only on the keyword, not on the
        // record.
        session.joinDisplayRecordToKeywordDao.insert(JoinDisplayRecordToKeyword(null, "1/a", 3L))
        // Both items use "70", the second field of the Drinks menu that belongs to sales area 7.
        // Because of this, a search given that sales area reaches these records.
        session.menuDisplayGroupItemDao.insertInTx(MenuDisplayGroupItem(null, "70", "1/a", "product", null, 1),
                MenuDisplayGroupItem(null, "70", "1/b", "product", null, 2))

        fun search(term: String) = MenuSearchHelper.searchGlobalMenuSearchForTerm(salesArea, null, term).map { it.displayRecordUId }
        assertEquals(listOf("1/a"), search("creme"))
        assertEquals(listOf("1/a"), search("dess"))
        assertEquals(listOf("1/b"), search("pint"))
        assertTrue(search("pizza").isEmpty())
    }
}
