// A plain stand-in for the ClearSale behaviour SDK's exceptions, because its SDK is not served
// (see sale.clear.behavior.android.Behavior).
package sale.clear.behavior.android.exceptions

class CaptureWasStartedException : Exception("The capture was already started")

class SessionIDAlreadyUsedException : Exception("The session id was already used")
