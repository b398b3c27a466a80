package com.ixvavio.farmaciasapp.io.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * term, type and userId are required non-null strings; type is not checked here.
 */
@Entity
data class SearchTerm(
    @PrimaryKey val term: String,
    val type: String,
    val userId: String,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
