/*
 * Defines the app's single Room database of ten local tables and a process-wide holder for it.
 * init builds the database for the file farmacias.db, and every DAO accessor then goes through
 * that one instance. Because database is lateinit, init must run before any accessor or close, or
 * they throw. Date fields are stored as epoch-millisecond longs through DateConverter.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.ixvavio.farmaciasapp.io.dao.DeliveryAddressDAO
import com.ixvavio.farmaciasapp.io.dao.DeviceTokenDAO
import com.ixvavio.farmaciasapp.io.dao.FavoriteProductsDAO
import com.ixvavio.farmaciasapp.io.dao.FavoriteStoresDAO
import com.ixvavio.farmaciasapp.io.dao.LocalShoppingCartDAO
import com.ixvavio.farmaciasapp.io.dao.PollingDAO
import com.ixvavio.farmaciasapp.io.dao.SearchTermDAO
import com.ixvavio.farmaciasapp.io.dao.ShoppingCartInfoDAO
import com.ixvavio.farmaciasapp.io.dao.TokenDAO
import com.ixvavio.farmaciasapp.io.dao.UserDAO
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.DeviceToken
import com.ixvavio.farmaciasapp.io.model.FavoriteProducts
import com.ixvavio.farmaciasapp.io.model.FavoriteStores
import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.Token
import com.ixvavio.farmaciasapp.io.model.User
import java.util.Date

/**
 * Version 1 with no exported schema: changing any entity without raising the version and adding a
 * migration makes Room fail when it opens an existing file.
 */
@Database(
    entities = [User::class, Token::class, DeviceToken::class, Address::class, FavoriteProducts::class,
        FavoriteStores::class, LocalShoppingCart::class, ShoppingCartInfo::class, SearchTerm::class,
        PollingMessage::class],
    version = 1,
    exportSchema = false
)
/**
 * Applies DateConverter to every entity and DAO of this database.
 */
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDAO
    abstract fun tokenDao(): TokenDAO
    abstract fun deviceTokenDao(): DeviceTokenDAO
    abstract fun deliveryAddressDao(): DeliveryAddressDAO
    abstract fun favoriteProductsDao(): FavoriteProductsDAO
    abstract fun favoriteStoresDao(): FavoriteStoresDAO
    abstract fun localShoppingCartDao(): LocalShoppingCartDAO
    abstract fun shoppingCartInfoDao(): ShoppingCartInfoDAO
    abstract fun searchTermDao(): SearchTermDAO
    abstract fun pollingDao(): PollingDAO
}

/**
 * A null value maps to null in both directions; otherwise a Date becomes its milliseconds since
 * the epoch, so Date(0) is stored as 0 and read back as Date(0).
 */
class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time
}

object DatabaseInitializer {

    private lateinit var database: AppDatabase

    /**
     * Only builds the database; Room opens the file on the first query, not here.
     */
    fun init(context: Context) {
        database = Room.databaseBuilder(context, AppDatabase::class.java, "farmacias.db").build()
    }

    fun close() = database.close()

    /**
     * Each accessor hands out the DAO that Room generated for the current instance.
     */
    fun userDao() = database.userDao()
    fun tokenDao() = database.tokenDao()
    fun deviceTokenDao() = database.deviceTokenDao()
    fun deliveryAddressDao() = database.deliveryAddressDao()
    fun favoriteProductsDao() = database.favoriteProductsDao()
    fun favoriteStoresDao() = database.favoriteStoresDao()
    fun localShoppingCartDao() = database.localShoppingCartDao()
    fun shoppingCartInfoDao() = database.shoppingCartInfoDao()
    fun searchTermDao() = database.searchTermDao()
    fun pollingDao() = database.pollingDao()
}
