// Stand-in for the Grazie platform library (ai.grazie.model.llm.bdg.pricing).
package ai.grazie.model.llm.bdg.pricing

import ai.grazie.utils.mpp.money.Credit

class BasicLLMPricing(val input: Credit, val output: Credit)
