// Stand-in for the Grazie platform library (ai.grazie.utils.mpp): logging over slf4j, and resources.
package ai.grazie.utils.mpp

import kotlin.reflect.KClass

object LoggerFactory

class Logger(private val logger: org.slf4j.Logger) {
    fun info(message: () -> String) {
        if (logger.isInfoEnabled) logger.info(message())
    }
}

fun LoggerFactory.create(kClass: KClass<*>): Logger = Logger(org.slf4j.LoggerFactory.getLogger(kClass.java))

class RootDataLoader

interface FromResourceProvider<T> {
    suspend fun load(loader: RootDataLoader): T
}
