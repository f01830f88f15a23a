package host

/**
 * A host context whose file-operation dialogs dim what lies behind them (to 0.3).
 */
interface DimBehindHost
