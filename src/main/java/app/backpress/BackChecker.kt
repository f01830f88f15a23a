package app.backpress

/**
 * One condition of predictive back: the system back animation may run only while every
 * registered checker returns true.
 */
interface BackChecker {
    fun check(): Boolean
}
