package com.alnomex.table

import com.txd.data.AztecTable

/**
 * A table of a sales area, as the API lists it.
 */
class TableItem(val aztecTable: AztecTable)
