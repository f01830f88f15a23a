package app.backup

/**
 * The backup component, looked up from Koin when the home grid counts the backup category (whose
 * count is always 0); nothing is called on it.
 */
interface BackupApi
