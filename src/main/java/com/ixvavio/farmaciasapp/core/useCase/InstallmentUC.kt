/*
 * Formats an installment option as "<count>x de <value via toCurrency> sem juros".
 */
package com.ixvavio.farmaciasapp.core.useCase

import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.io.model.InstallmentOption

object InstallmentUC {

    fun formatInstallmentOption(installment: InstallmentOption) = "${installment.installments}x de ${
        installment.installmentValue.toCurrency()
    } sem juros"

}
