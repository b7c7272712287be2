package com.alnomex.table

/**
 * A table of a sales area, as the API lists it.
 */
class TableItem
