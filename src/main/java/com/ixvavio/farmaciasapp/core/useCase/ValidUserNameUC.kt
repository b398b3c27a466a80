/*
 * Two input checks. A name needs a non-empty second space-separated word, and a phone needs
 * exactly 11 characters left after the listed separators are removed.
 */
package com.ixvavio.farmaciasapp.core.useCase

object ValidUserNameUC {
    fun validUserNameCompleted(name: String?): Boolean {
        val firstNameLength = (name?.split(" "))?.count()?:0
        val secondNameLenght: Int = if (firstNameLength > 1 && name != null) {
            // Only token 1 counts: "Ana  Silva" with two spaces yields an empty token and fails.
            name.split(" ")[1].length
        }
        else {
            0
        }

        return (firstNameLength > 1 && secondNameLenght > 0)
    }
    fun validPhone(phone: String?): Boolean {
        return ((phone?:"").replace(".","")
            .replace("-","")
            .replace("(","")
            .replace(")","")
            .replace("/","")
            .replace(" ","")
            .replace("*","").count()
                ) == 11
    }
}
