package feature

/**
 * The home category grid's feature component, looked up from Koin when the grid's adapter is
 * made; the adapter calls nothing on it.
 */
interface CategoryFeatureApi
