/*
 * Declares the user-account contract: sign-up and login by phone, email, password or social
 * tokens, plus profile, payment cards, addresses, notifications, badges and logout. Every member
 * is a suspend function, so each call has to come from a coroutine, and most results are nullable.
 * The companion's create builds the implementation from Retrofit services, local DAOs and other
 * repositories.
 */
package com.ixvavio.farmaciasapp.io.repository

import android.content.Context
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Badges
import com.ixvavio.farmaciasapp.io.model.CardInfo
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.model.UserNotification

interface UserRepository {

    /**
     * Both createUser overloads take four arguments, so they are chosen by type. For example,
     * createUser(n, p, c, null) resolves here, because the other overload's fourth parameter is a
     * non-null String.
     */
    suspend fun createUser(name: String?, phone: String?, cpf: String?, context: Context?): User?
    suspend fun addDevice()
    /**
     * The default of false is declared in the interface, and overriding implementations inherit
     * it. Kotlin forbids them from restating it.
     */
    suspend fun getCurrentUser(validatePhoneVerified: Boolean = false): User?
    suspend fun deleteUser(): Boolean?
    suspend fun updateUser(user: User): User?
    suspend fun updatePaymentCard(id: String?, nickName: String?): List<PaymentCard>?
    suspend fun deletePaymentCard(id: String?): Void?
    suspend fun deleteAllPaymentCards(): List<PaymentCard>?
    suspend fun getUserAddresses(): List<Address>?
    suspend fun askPhoneValidation(phone: String?): User?
    suspend fun validateCode(code: String?, phone: String?): Boolean?
    suspend fun loginWithFacebook(facebookToken: String?): User?
    suspend fun loginWithGoogle(googleToken: String?): User?
    suspend fun getCardInfo(partNumber: String?): CardInfo?
    suspend fun requestEmailOTP(email: String?): Void?
    suspend fun confirmEmailOTP(email: String?, otp: String?): User?
    suspend fun getPaymentCards(): List<PaymentCard>?
    suspend fun addPaymentCard(number: String?, cpf: String?, holderName: String?, cvv: String?, expirationMonth: String?, expirationYear: String?, cardName: String?): List<PaymentCard>?
    suspend fun deleteAddress(userAddress: Address): List<Address>?
    suspend fun updateAddress(userAddress: Address): Address?
    suspend fun addUserAddress(postalCode: String?, title: String?, street: String?, number: String?, city: String?, state: String?, neighborhood: String?, complement: String?, referencePoint: String?, lat: Double, lng: Double): List<Address>?
    suspend fun logout()
    suspend fun revokeAccountRemoval(): User?
    suspend fun saveUserToCache(user: User?)
    suspend fun getBadges(): Badges?
    suspend fun getNotifications(): List<UserNotification>?
    suspend fun readAllNotifications(): List<UserNotification>?
    suspend fun readNotification(id: Long): List<UserNotification>?
    suspend fun checkEmailAvailable(email: String): Boolean
    suspend fun loginWithEmail(email: String, password: String): User?
    suspend fun recoverPassword(email: String): Void?
    suspend fun createUser(name: String, email: String, phone: String, password: String): User?

    companion object {
        // The return type is the concrete UserRepositoryImpl rather than the interface. Each call
        // builds a fresh instance and calls create on four other repositories. RemoteApiVerifier
        // is passed as an object reference, not constructed.
        fun create(): UserRepositoryImpl {
            // The arguments are positional, so their order must match the UserRepositoryImpl
            // constructor parameter order.
            return UserRepositoryImpl(
                RemoteApiVerifier,
                RetrofitInitializer.userService(),
                RetrofitInitializer.customerAuthorizationService(),
                RetrofitInitializer.customerService(),
                DatabaseInitializer.tokenDao(),
                DatabaseInitializer.userDao(),
                DatabaseInitializer.favoriteStoresDao(),
                DatabaseInitializer.favoriteProductsDao(),
                DeviceTokenRepository.create(),
                DeliveryAddressRepository.create(),
                ComparativeViewRepository.create(),
                AnalyticsRepository.create()
            )
        }
    }
}
