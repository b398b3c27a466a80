/*
 * Implements the user repository by combining the remote customer, authorization and user services
 * with local DAOs for the user, tokens and favorites, and with repositories for the delivery
 * address, device token, comparative view and analytics. Remote calls go through the inherited
 * http wrapper. Results that describe the signed-in user are written with saveUserToCache, which
 * replaces any cached user. Each token-returning sign-in passes its Token to the private login
 * extension: it stores the access token, fetches and caches the user, registers the device, moves
 * the local delivery address and migrates the comparative view. logout undoes that local state and
 * keeps only the device token.
 */
package com.ixvavio.farmaciasapp.io.repository

import android.content.Context
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.isBirthDateInvalid
import com.ixvavio.farmaciasapp.io.R
import com.ixvavio.farmaciasapp.io.api.CustomerAuthorizationService
import com.ixvavio.farmaciasapp.io.api.CustomerService
import com.ixvavio.farmaciasapp.io.api.UserService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.common.toApiString
import com.ixvavio.farmaciasapp.io.dao.FavoriteProductsDAO
import com.ixvavio.farmaciasapp.io.dao.FavoriteStoresDAO
import com.ixvavio.farmaciasapp.io.dao.TokenDAO
import com.ixvavio.farmaciasapp.io.dao.UserDAO
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Badges
import com.ixvavio.farmaciasapp.io.model.CardInfo
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.Token
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.model.UserNotification
import com.ixvavio.farmaciasapp.io.util.unmask

/**
 * apiVerifier goes only to the Repository base class. The other dependencies are kept as fields
 * and used by the methods below.
 */
class UserRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val userService: UserService,
    internal val customerAuthorizationService: CustomerAuthorizationService,
    internal val customerService: CustomerService,
    private val tokenDAO: TokenDAO,
    private val userDAO: UserDAO,
    private val favoriteStoresDAO: FavoriteStoresDAO,
    private val favoriteProductsDAO: FavoriteProductsDAO,
    private val deviceTokenRepository: DeviceTokenRepository,
    private val deliveryAddressRepository: DeliveryAddressRepository,
    private val comparativeViewRepository: ComparativeViewRepository,
    private val analyticsRepository: AnalyticsRepository,
) : Repository(apiVerifier), UserRepository {

    /**
     * The user comes only from the local cache, with no request. When validatePhoneVerified is
     * true, a cached user whose phoneVerified is false or null counts as not signed in. For
     * example, phoneVerified = null with validation on triggers logout, which clears all local
     * session data, and the method returns null.
     */
    override suspend fun getCurrentUser(validatePhoneVerified: Boolean): User? {
        val user = userDAO.getUser() ?: return null
        return if (!validatePhoneVerified || user.phoneVerified == true) {
            user
        } else {
            logout()
            null
        }
    }

    /**
     * Makes three requests in order: name and cpf together, then the phone through
     * updateUserPhone, then a fresh fetch of the user.
     */
    override suspend fun createUser(
        name: String?,
        phone: String?,
        cpf: String?,
        context: Context?,
    ): User? {
        http {
            customerService.updateUser(
                createJsonRequestBody(
                    "name" to name,
                    "cpf" to cpf,
                ),
            )
        }
        http { updateUserPhone(phone) }

        // The also block runs even when the fetched user is null, so the sign-up event with method
        // "email" is logged either way. Only a non-null user is cached.
        return http { fetchUserForCreate() }.also {
            if (it != null) saveUserToCache(it)
            analyticsRepository.logSignUp(method = "email", context = context)
        }
    }

    /**
     * Sends only the phone. The refreshed user is cached only when the fetch returns one;
     * otherwise the cache is left as it was.
     */
    override suspend fun askPhoneValidation(phone: String?): User? {
        http {
            customerService.updateUser(
                createJsonRequestBody(
                    "phone" to phone,
                )
            )
        }
        return http { fetchUserForPhoneValidation() }?.also { saveUserToCache(it) }
    }

    override suspend fun validateCode(code: String?, phone: String?): Boolean? {
        http {
            customerService.validateCode(
                createJsonRequestBody(
                    "code" to code,
                    "phone" to phone,
                )
            )
        }
        // The result is the refreshed user's phoneVerified flag. It is null when the fetch returns
        // no user or the flag itself is null.
        return http { fetchUserForValidation() }?.also { saveUserToCache(it) }?.phoneVerified
    }

    override suspend fun getUserAddresses(): List<Address>? {
        return http { customerService.getAddresses() }
    }

    override suspend fun addUserAddress(
        postalCode: String?,
        title: String?,
        street: String?,
        number: String?,
        city: String?,
        state: String?,
        neighborhood: String?,
        complement: String?,
        referencePoint: String?,
        lat: Double,
        lng: Double,
    ): List<Address>? {
        // The longitude is sent under the key "long", not "lng". The postal code is sent exactly
        // as given, so callers that need it unmasked must unmask it first, as login does.
        return http {
            customerService.addAddress(
                createJsonRequestBody(
                    "state" to state,
                    "title" to title,
                    "postalCode" to postalCode,
                    "street" to street,
                    "number" to number,
                    "city" to city,
                    "neighborhood" to neighborhood,
                    "complement" to complement,
                    "referencePoint" to referencePoint,
                    "lat" to lat,
                    "long" to lng,
                )
            )
        }
    }

    override suspend fun loginWithGoogle(googleToken: String?): User? {
        val token = http {
            customerAuthorizationService.loginWithGoogle(
                createJsonRequestBody("token" to googleToken),
            )
        }

        // token may be null. login is an extension on Token?, so the user is still fetched with
        // whatever token is already stored.
        return token.login()
    }

    override suspend fun loginWithFacebook(facebookToken: String?): User? {
        val token = http {
            customerAuthorizationService.loginWithFacebook(
                createJsonRequestBody("token" to facebookToken),
            )
        }

        return token.login()
    }

    /**
     * Only asks for the code to be sent. confirmEmailOTP exchanges the code for tokens.
     */
    override suspend fun requestEmailOTP(email: String?): Void? {
        return http {
            customerAuthorizationService.requestEmailOTP(
                createJsonRequestBody("email" to email),
            )
        }
    }

    override suspend fun confirmEmailOTP(email: String?, otp: String?): User? {
        val token = http {
            customerAuthorizationService.confirmEmailOTP(
                createJsonRequestBody(
                    "email" to email,
                    "otp" to otp,
                ),
            )
        }

        return token.login()
    }

    /**
     * When there is no token or no access token, the stored token stays unchanged. The user fetch
     * and migration steps below still run.
     */
    private suspend fun Token?.login(): User? {

        this?.accessToken?.let {
            // getToken is read before the insert so the stored device token carries over into the
            // new token row.
            tokenDAO.insertToken(Token(accessToken = it, refreshToken = this?.refreshToken,
                deviceToken = tokenDAO.getToken()?.deviceToken))
        }

        // The let runs even when the fetch yields null, because ?.saveToCache() then gives null.
        // The address and comparative-view steps therefore run on every call, and the fetched
        // user, or null, is returned.
        return http { fetchUserForLogin() }?.saveToCache().let {
            // Moves the locally chosen delivery address to the account; drops it when that is not possible
            if (deliveryAddressRepository.getDeliveryAddress()
                    ?.let { deliveryAddress ->
                        deliveryAddress.run {
                            // All seven fields must be non-null. lat and lng are in the list, so
                            // the !! below cannot throw. title, number, complement and
                            // referencePoint may stay null.
                            if (listOf(postalCode, street, city, state, neighborhood, lat, lng).all {
                                    it != null
                                }
                            ) {
                                try {
                                    // addUserAddress returns the account's whole list. findLast
                                    // picks the last entry that matches this address, comparing
                                    // postal codes unmasked on both sides. The branch's value is
                                    // what setDeliveryAddress returns, and a null there also leads
                                    // to the deletion below.
                                    deliveryAddressRepository.setDeliveryAddress(
                                        addUserAddress(
                                            postalCode = postalCode?.unmask(),
                                            title = title,
                                            street = street,
                                            number = number,
                                            city = city,
                                            state = state,
                                            neighborhood = neighborhood,
                                            complement = complement,
                                            referencePoint = referencePoint,
                                            lat = lat!!,
                                            lng = lng!!
                                        )?.findLast {
                                            it.postalCode?.unmask() == postalCode?.unmask()
                                                && it.street == street
                                                && it.city == city
                                                && it.state == state
                                                && it.neighborhood == neighborhood
                                                && it.lat == lat
                                                && it.lng == lng
                                        }
                                    )
                                } catch (ex: Exception) {
                                    // A failed request or save does not fail the login. It only
                                    // makes the result null, so the local delivery address is
                                    // deleted instead.
                                    null
                                }
                            } else {
                                null
                            }
                        }
                    } == null
            ) {
                // This also runs when no local delivery address existed, since getDeliveryAddress
                // returned null.
                deliveryAddressRepository.deleteDeliveryAddress()
            }

            // Runs after the address step on every login, whether or not a user was fetched.
            comparativeViewRepository.migrateComparativeView()

            it
        }
    }

    /**
     * A null birthdate is sent as an empty string and a null gender as "undisclosed". An
     * ApiRequestError that isBirthDateInvalid recognizes is swallowed, so the user is still
     * refetched and cached. Every other error propagates before the fetch.
     */
    override suspend fun updateUser(user: User): User? {
        try {
            http {
                customerService.updateUser(
                    createJsonRequestBody(
                        "name" to user.name,
                        "birthDate" to (user.birthdate?.toApiString() ?: ""),
                        "gender" to (user.gender ?: "undisclosed"),
                        "cpf" to user.cpf,
                        "phone" to user.phone,
                    ),
                )
            }
        } catch (ex: IoException.ApiRequestError) {
            if (!ex.isBirthDateInvalid()) {
                throw ex
            }
        }
        // Refetching makes the cache hold the server's view of the user, not the values just sent.
        return http { fetchUserForUpdate() }?.let {
            saveUserToCache(it)
            it
        }
    }

    override suspend fun deleteUser(): Boolean? {
        // Yields the response's success flag, or null when the response is null.
        return http { customerService.deleteUser() }?.success
    }

    override suspend fun revokeAccountRemoval(): User? {
        // The returned user is passed straight back and is not written to the cache here.
        return http { customerService.revokeAccountRemoval() }
    }

    /**
     * The cache holds at most one user: existing rows are always cleared first. Passing null just
     * empties it.
     */
    override suspend fun saveUserToCache(user: User?) {
        userDAO.deleteUsers()
        user?.let { userDAO.insertUser(it) }
    }

    override suspend fun getCardInfo(partNumber: String?): CardInfo? {
        return http {
            userService.getCardInfo(partNumber)
        }?.card
    }

    override suspend fun addPaymentCard(
        number: String?,
        cpf: String?,
        holderName: String?,
        cvv: String?,
        expirationMonth: String?,
        expirationYear: String?,
        cardName: String?,
    ): List<PaymentCard>? {
        // The cpf is sent as the card holder's document.
        return http {
            customerService.addPaymentCard(
                createJsonRequestBody(
                    "cardNumber" to number,
                    "holderDocument" to cpf,
                    "holderName" to holderName,
                    "cvv" to cvv,
                    "expirationMonth" to expirationMonth,
                    "expirationYear" to expirationYear,
                    "cardName" to cardName,
                ),
            )
        }
    }

    override suspend fun updatePaymentCard(id: String?, nickName: String?): List<PaymentCard>? = http {
        // Only the card's name changes. The reply is the full card list.
        customerService.updatePaymentCard(id = id, createJsonRequestBody("cardName" to nickName))
    }

    override suspend fun getPaymentCards(): List<PaymentCard>? = http {
        customerService.getPaymentCards()
    }

    override suspend fun deleteAllPaymentCards(): List<PaymentCard>? = http {
        customerService.deleteAllPaymentCards()
    }

    override suspend fun deletePaymentCard(id: String?): Void? {
        return http {
            customerService.deletePaymentCard(id)
        }
    }

    /**
     * Refuses to delete the address currently chosen for delivery, matched by id. It throws
     * AppBusinessError IO_ERROR_0003 before any request is made.
     */
    override suspend fun deleteAddress(userAddress: Address): List<Address>? {
        val address = deliveryAddressRepository.getDeliveryAddress()

        if (userAddress.id == address?.id) {
            throw IoException.AppBusinessError(
                code = "IO_ERROR_0003",
                messageRes = R.string.IO_ERROR_0003,
            )
        }

        return http { requestDeleteAddress(userAddress) }
    }

    override suspend fun updateAddress(userAddress: Address): Address? {
        // Only title, postal code, number, complement and reference point are sent. The reply is a
        // list, and the address with the same id is picked from it, or null if none has that id.
        return http {
            customerService.updateAddress(
                id = userAddress.id,
                createJsonRequestBody(
                    "title" to userAddress.title,
                    "postalCode" to userAddress.postalCode,
                    "number" to userAddress.number,
                    "complement" to userAddress.complement,
                    "referencePoint" to userAddress.referencePoint,
                    )
            )
        }?.firstOrNull { it.id == userAddress.id }
    }

    /**
     * The push token is removed on the server first, while the access token is still stored. Local
     * data is cleared afterwards.
     */
    override suspend fun logout() {
        try {
            http { customerAuthorizationService.deletePushToken() }
        } catch (ex: Exception) {
            // logout goes on even when the push token cannot be removed
        }

        userDAO.deleteUsers()
        // Access and refresh tokens are nulled, but the device token is kept, so a later login can
        // store it again with new tokens.
        tokenDAO.insertToken(Token(accessToken = null, refreshToken = null, deviceToken = tokenDAO.getToken()?.deviceToken))

        deliveryAddressRepository.deleteDeliveryAddress()

        favoriteStoresDAO.deleteAll()
        favoriteProductsDAO.deleteAll()
    }

    /**
     * apply returns the same user, so login can hand it back after caching it and registering the
     * device.
     */
    private suspend fun User.saveToCache() = apply {
        saveUserToCache(this)
        addDevice()
    }

    /**
     * Does nothing unless both a device token and a cached user exist. The user is read only as
     * that check.
     */
    override suspend fun addDevice() {
        val token = deviceTokenRepository.getToken() ?: return

        val user = userDAO.getUser() ?: return
        // The let runs whatever the request returns and stores the token again through insertToken
        // with the argument 3.
        http { addDeviceToken(token) }
            .let {
                deviceTokenRepository.insertToken(token, 3)
            }
    }

    override suspend fun getBadges(): Badges? = http { customerService.getBadges() }

    override suspend fun getNotifications(): List<UserNotification>? =
        http { customerService.getNotifications() }?.userNotifications

    override suspend fun readAllNotifications(): List<UserNotification>? =
        http { customerService.readAllNotifications() }?.userNotifications

    override suspend fun readNotification(id: Long): List<UserNotification>? =
        http { customerService.readNotification(id) }?.userNotifications

    /**
     * Unlike most methods here, the result is a non-null Boolean taken straight from the http
     * call.
     */
    override suspend fun checkEmailAvailable(email: String): Boolean =
        http { customerAuthorizationService.checkEmailAvailable(email) }

    /**
     * Uses the same login path as the social and OTP sign-ins, so the cache, device and address
     * steps apply.
     */
    override suspend fun loginWithEmail(email: String, password: String): User? =
        http {
            customerAuthorizationService.loginWithEmail(
                createJsonRequestBody("email" to email, "password" to password),
            )
        }.login()

    override suspend fun recoverPassword(email: String): Void? =
        http { customerAuthorizationService.recoverPassword(createJsonRequestBody("email" to email)) }

    // The account is created signed in: its tokens log the user in like the other sign-ins.
    override suspend fun createUser(name: String, email: String, phone: String, password: String): User? =
        http {
            customerAuthorizationService.createUser(
                createJsonRequestBody("name" to name, "email" to email, "phone" to phone, "password" to password),
            )
        }.login()
}
