package com.ixvavio.farmaciasapp.core.useCase

import java.util.InputMismatchException

object ValidCpfUC {
    fun isValidCpf(cpf: String): Boolean {

        // Remove pontos e traços
        val cpfLimpo = cpf.replace(".", "").replace("-", "")

        // Verifica se o CPF tem 11 dígitos ou se é uma sequência de números iguais
        if (cpfLimpo == "00000000000" || cpfLimpo == "11111111111" ||
            cpfLimpo == "22222222222" || cpfLimpo == "33333333333" ||
            cpfLimpo == "44444444444" || cpfLimpo == "55555555555" ||
            cpfLimpo == "66666666666" || cpfLimpo == "77777777777" ||
            cpfLimpo == "88888888888" || cpfLimpo == "99999999999" ||
            cpfLimpo.length != 11
        ) {
            return false
        }

        // Calcula o primeiro dígito verificador
        var soma = 0
        // Weights run from 10 down to 2 over the first nine digits. For "123456789", the sum is
        // 210, 210 % 11 = 1, and 11 - 1 = 10, which becomes '0'.
        var peso = 10
        for (i in 0..8) {
            try {
                soma += (cpfLimpo[i] - '0') * peso--
            } catch (e: InputMismatchException) {
                return false
            }
        }
        var resto = 11 - (soma % 11)
        // A result of 10 or 11 (sum % 11 of 1 or 0) maps to '0'.
        val dígito1 = if (resto == 10 || resto == 11) '0' else (resto + '0'.toInt()).toChar()

        // Calcula o segundo dígito verificador
        soma = 0
        // Weights run from 11 down to 2 over the first ten input digits. For "1234567890", the sum
        // is 255, 255 % 11 = 2, and 11 - 2 = 9, so "12345678909" is valid.
        peso = 11
        for (i in 0..9) {
            soma += (cpfLimpo[i] - '0') * peso--
        }
        resto = 11 - (soma % 11)
        val dígito2 = if (resto == 10 || resto == 11) '0' else (resto + '0'.toInt()).toChar()

        // Verifica se os dígitos verificadores são válidos
        return dígito1 == cpfLimpo[9] && dígito2 == cpfLimpo[10]
    }
}
