/*
 * Builds the display text for one installment rate and decides which rate to highlight as best,
 * which is the interest-free rate with the most installments.
 */
package com.ixvavio.farmaciasapp.shopping.useCase

import com.ixvavio.farmaciasapp.io.model.InstallmentRate

object InstallmentUC {
    fun formatInstallmentOption(installment: InstallmentRate): String {
        var result = "Em ${installment.quantity}x de <b>R$${String.format("%.2f", installment.value)}</b>"

        result += if(installment.interest > 0) {
            " c/ juros de ${installment.interest}%"
        } else {
            " s/ juros"
        }

        return result
    }

    /**
     * Every rate whose quantity equals the best quantity returns true. A null list, or one with no
     * interest-free rates, gives false. For example, with interest-free quantities 1, 3 and 6,
     * only a quantity of 6 matches.
     */
    fun isBestOption(installment: InstallmentRate, installments: List<InstallmentRate>?): Boolean {
        var bestOption: InstallmentRate? = null

        installments?.filter { it.interest == 0 }?.let { options ->
            bestOption = options.firstOrNull()
            options.drop(1).forEach {
                if(bestOption!!.quantity < it.quantity) {
                    bestOption = it
                }
            }
        }

        return bestOption != null && installment.quantity == bestOption!!.quantity
    }
}
