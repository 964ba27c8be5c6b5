package com.calletro.analytics.mapper

/**
 * What happens to what no rule lists: kept, dropped, or kept with a warning.
 */
enum class Strategy {
    /**
     * Renaming a constant changes its name(), and any text matched against it must change with it.
     */
    allowUnlisted,
    blockUnlisted,
    warnUnlisted
}
