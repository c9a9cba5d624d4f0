// Stand-in for the Grazie platform library (ai.grazie.utils.mpp.money).
package ai.grazie.utils.mpp.money

import java.math.BigDecimal

class Credit(amount: String) {
    val amount = BigDecimal(amount)
}
